/*
 * Places a plugin's video SurfaceView inside the surfaces group. The rectangle and size passed at
 * construction decide between a hidden 1x1 placement and a full placement. The shown size and
 * margins come from the owner's geometry when the task runs. In both cases SurfaceUtils.setZOrder
 * is called with true, new layout params are set, and the surface is added as the group's first
 * child and made visible.
 */
package com.opera.plugins;

import android.view.View;
import android.widget.RelativeLayout;

import com.opera.common.logging.LogCategory;
import com.opera.common.logging.LogLevel;

final class SurfaceLayoutTask implements Runnable
{
    final PluginSurfaceInstance owner;
    /**
     * The fields, like the constructor parameters, put right before left and bottom before top, so
     * callers must pass them in that order.
     */
    final int right;
    final int left;
    final int bottom;
    final int top;
    final int width;
    final int height;

    SurfaceLayoutTask(PluginSurfaceInstance owner, int right, int left,
            int bottom, int top, int width, int height)
    {
        this.owner = owner;
        this.right = right;
        this.left = left;
        this.bottom = bottom;
        this.top = top;
        this.width = width;
        this.height = height;
    }

    @Override
    public final void run()
    {
        // Does nothing once the owner's video surface is gone, for example after
        // VideoSurfaceReleaseTask has set it to null.
        if (this.owner.videoSurface != null) {
            com.opera.common.SurfaceUtils.setZOrder(owner.videoSurface, true);
            RelativeLayout.LayoutParams layoutParams;
            // An empty area keeps the surface attached but shrinks it to a single pixel
            if ((this.right - this.left) <= 0
                    || (this.bottom - this.top) <= 0 || this.width <= 0
                    || this.height <= 0) {
                // For example, right 40 and left 40 give zero width and lead here, even when width
                // and height are positive.
                layoutParams = new RelativeLayout.LayoutParams(1, 1);
                // Integer.MIN_VALUE is used for the right and bottom margins in
                // both branches, so only left and top place the view.
                layoutParams.setMargins(0, 0, Integer.MIN_VALUE, Integer.MIN_VALUE);
                LogCategory.PLUGIN.log(LogLevel.DEBUG, String.format(
                        "[tid=%d] OperaPluginSurfacesManager.requestVideoSurfaceView, videoSurf=%s HIDDEN",
                        new Object[]{
                            Long.valueOf(Thread.currentThread().getId()),
                            this.owner.videoSurface,
                            this.owner.videoSurface.getParent()
                        }));
            } else {
                // The shown size and margins are read from geometry at run time; the constructor
                // values only choose the branch.
                layoutParams = new RelativeLayout.LayoutParams(
                        this.owner.geometry.layoutWidth,
                        this.owner.geometry.layoutHeight);
                layoutParams.setMargins(this.owner.geometry.marginLeft,
                        this.owner.geometry.marginTop, Integer.MIN_VALUE, Integer.MIN_VALUE);
                LogCategory.PLUGIN.log(LogLevel.DEBUG, String.format(
                        "[tid=%d] OperaPluginSurfacesManager.requestVideoSurfaceView, videoSurf=%s SHOWN",
                        new Object[]{
                            Long.valueOf(Thread.currentThread().getId()),
                            this.owner.videoSurface,
                            this.owner.videoSurface.getParent()
                        }));
            }

            this.owner.videoSurface.setLayoutParams(layoutParams);
            // Added at index 0, making it the group's first child.
            this.owner.manager.surfacesGroup
                    .addView(this.owner.videoSurface,
                            0);
            this.owner.videoSurface.setVisibility(View.VISIBLE);

        }
    }
}
