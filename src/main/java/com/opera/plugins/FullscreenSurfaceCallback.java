/*
 * Ends overlay fullscreen when the content SurfaceView's surface is destroyed. It restores the
 * orientation saved by the owning FullscreenOverlayHelper, sets the manager state to
 * NO_FULLSCREEN, and removes itself from the holder so that it runs once per registration. Surface
 * creation and size changes need no action.
 */
package com.opera.plugins;

import android.view.SurfaceHolder;

import com.opera.common.AppHelper;

final class FullscreenSurfaceCallback implements SurfaceHolder.Callback
{
    final FullscreenOverlayHelper owner;

    FullscreenSurfaceCallback(FullscreenOverlayHelper owner)
    {
        this.owner = owner;
    }

    @Override
    public final void surfaceCreated(SurfaceHolder holder)
    {
    }

    @Override
    public final void surfaceChanged(SurfaceHolder holder, int format,
            int width, int height)
    {
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder holder)
    {
        AppHelper.getActivity().setRequestedOrientation(
                this.owner.savedOrientation);

        OperaPluginManager.getInstance(null)
                .setFullScreenState(FullScreenState.NO_FULLSCREEN);
        holder.removeCallback(this);
    }
}
