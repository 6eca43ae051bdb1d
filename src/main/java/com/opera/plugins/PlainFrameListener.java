package com.opera.plugins;

import android.graphics.SurfaceTexture;

/**
 * Forwards each frame arrival on its texture to onFrame, without a timestamp.
 */
final class PlainFrameListener implements SurfaceTexture.OnFrameAvailableListener
{
    final SurfaceTextureHolder holder;
    final FrameCallback listener;
    private FrameCallback callback;

    PlainFrameListener(SurfaceTextureHolder holder, FrameCallback listener)
    {
        this.holder = holder;
        this.listener = listener;
        this.callback = this.listener;
    }

    @Override
    public final void onFrameAvailable(SurfaceTexture surfaceTexture)
    {
        this.callback.onFrame();
    }
}
