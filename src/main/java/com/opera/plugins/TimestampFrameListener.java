/*
 * Installed by SurfaceTextureHolder.initialize on the second of its two textures, so frames on
 * that texture reach the draw listener through onFrame with a time, unlike the first texture's
 * onInvalidate.
 */
package com.opera.plugins;

import android.graphics.SurfaceTexture;

/**
 * Forwards each frame arrival to onFrame, together with the texture's getTimestamp()
 * value.
 */
final class TimestampFrameListener implements SurfaceTexture.OnFrameAvailableListener
{
    final SurfaceTextureHolder holder;
    final PluginDrawListener listener;
    private PluginDrawListener callback;

    TimestampFrameListener(SurfaceTextureHolder holder, PluginDrawListener listener)
    {
        this.holder = holder;
        this.listener = listener;
        this.callback = this.listener;
    }

    @Override
    public final void onFrameAvailable(SurfaceTexture surfaceTexture)
    {
        this.callback.onFrame(surfaceTexture.getTimestamp());
    }
}
