/*
 * The second step of overlay fullscreen. It runs one second after
 * FullscreenOverlayHelper.setContentView, unless dismiss cancels it first. It attaches the content
 * view to the overlay, sets up a SurfaceView content with RGBA_8888 and the owner's surface
 * callback, removes the black cover, and marks fullscreen ready.
 */
package com.opera.plugins;

import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

final class ShowOverlayRunnable implements Runnable
{
    final FullscreenOverlayHelper owner;

    ShowOverlayRunnable(FullscreenOverlayHelper owner)
    {
        this.owner = owner;
    }

    @Override
    public final void run()
    {
        this.owner.overlay.addView(this.owner.contentView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        this.owner.contentView.setVisibility(View.VISIBLE);
        if ((this.owner.contentView instanceof SurfaceView)) {
            SurfaceView surfaceView = (SurfaceView) this.owner.contentView;
            surfaceView.getHolder().setSizeFromLayout();
            surfaceView.getHolder().setFormat(PixelFormat.RGBA_8888);
            // Registering here lets FullscreenSurfaceCallback restore the orientation and the
            // manager state when this surface is destroyed.
            surfaceView.getHolder().addCallback(this.owner.surfaceCallback);
        }

        // The cover is removed only after the content is attached, so the overlay stays black
        // until then; in this path READY is set here rather than in setContentView.
        this.owner.overlay.setForeground(null);
        OperaPluginManager.getInstance(null).setFullScreenState(
                FullScreenState.FULLSCREEN_READY);
    }
}
