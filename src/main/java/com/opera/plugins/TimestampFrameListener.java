package com.opera.plugins;

import android.graphics.SurfaceTexture;

/**
 * Forwards each frame arrival to onFrameTimestamp, together with the texture's getTimestamp()
 * value.
 */
final class TimestampFrameListener implements SurfaceTexture.OnFrameAvailableListener
{
    final SurfaceTextureHolder holder;
    final FrameCallback listener;
    private FrameCallback callback;

    TimestampFrameListener(SurfaceTextureHolder holder, FrameCallback listener)
    {
        this.holder = holder;
        this.listener = listener;
        this.callback = this.listener;
    }

    @Override
    public final void onFrameAvailable(SurfaceTexture surfaceTexture)
    {
        this.callback.onFrameTimestamp(surfaceTexture.getTimestamp());
    }
}
