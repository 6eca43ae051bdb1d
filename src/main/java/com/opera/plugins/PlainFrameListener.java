/*
 * Installed by SurfaceTextureHolder.initialize on the first of its two textures, so each frame on
 * that texture leads to one onInvalidate call on the draw listener passed there.
 */
package com.opera.plugins;

import android.graphics.SurfaceTexture;

/**
 * Forwards each frame arrival on its texture to onInvalidate, without a timestamp.
 */
final class PlainFrameListener implements SurfaceTexture.OnFrameAvailableListener
{
    final SurfaceTextureHolder holder;
    final PluginDrawListener listener;
    private PluginDrawListener callback;

    PlainFrameListener(SurfaceTextureHolder holder, PluginDrawListener listener)
    {
        this.holder = holder;
        this.listener = listener;
        this.callback = this.listener;
    }

    @Override
    public final void onFrameAvailable(SurfaceTexture surfaceTexture)
    {
        this.callback.onInvalidate();
    }
}
