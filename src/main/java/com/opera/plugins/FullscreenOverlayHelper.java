/*
 * Shows a plugin's fullscreen content as an overlay added to an existing ViewGroup of the
 * activity, instead of in a separate window. The constructor saves and locks the orientation the
 * same way the dialog variant does. setContentView adds a black FullscreenTouchLayout overlay and
 * posts ShowOverlayRunnable, which attaches the content one second later. dismiss cancels that
 * pending post and queues FullscreenExitTask. The package-private fields hold the state that
 * ShowOverlayRunnable and FullscreenSurfaceCallback read back through their owner reference.
 */
package com.opera.plugins;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.opera.common.AppHelper;

final class FullscreenOverlayHelper implements FullscreenHost
{
    final long instanceId;
    Context context;
    FullscreenTouchLayout overlay = null;
    ViewGroup parentView;
    View contentView = null;
    int savedOrientation = 0;
    /**
     * ShowOverlayRunnable registers this on a SurfaceView content, so destroying that surface
     * restores the orientation and the manager state.
     */
    SurfaceHolder.Callback surfaceCallback = new FullscreenSurfaceCallback(this);

    private final Runnable showRunnable = new ShowOverlayRunnable(this);

    FullscreenOverlayHelper(Context context, long instanceId,
            ViewGroup parentView)
    {
        this.instanceId = instanceId;
        this.savedOrientation = AppHelper.getActivity()
                .getRequestedOrientation();
        AppHelper.getActivity().setRequestedOrientation(
                AppHelper.getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                        ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                        : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        this.context = context;
        this.overlay = null;
        this.parentView = parentView;
    }

    @Override
    public final void setContentView(View contentView)
    {
        ((Activity) this.context).getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.overlay = new FullscreenTouchLayout(this, this.context);
        this.contentView = contentView;
        this.overlay.setVisibility(View.VISIBLE);
        this.parentView.addView(this.overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // Black cover until the content view is attached after the delay
        this.overlay.setForeground(new ColorDrawable(Color.BLACK));
        this.overlay.requestFocus();
        // parentView must already be attached, because getHandler returns null for a detached
        // view.
        this.parentView.getHandler().postDelayed(this.showRunnable, 1000L);
    }

    /**
     * Nothing to do here; the overlay appears in setContentView.
     */
    @Override
    public final void show()
    {
    }

    @Override
    public final void dismiss()
    {
        // Before setContentView there is no overlay, so dismiss does nothing. Removing
        // showRunnable first keeps the content from being attached after the exit task has been
        // queued.
        if (this.overlay != null) {
            this.overlay.getHandler().removeCallbacks(this.showRunnable);
            this.overlay.getHandler().post(new FullscreenExitTask(this));
        }
    }
}
