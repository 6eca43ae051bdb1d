/*
 * Owns the plugin view container and the fullscreen state of plugins. Construction records the
 * newest manager in a static field, registers it with OperaPluginManager and fetches the plugin
 * manager for the group's context. updateLayout maps an instance's PluginState onto its view and
 * its optional video surface. showFullscreen posts a FullscreenShowTask and blocks until that task
 * signals or the timeout passes. hideFullScreenPlugin dismisses the current host and clears it.
 * The task and the surface instances share fullscreenDialog, savedLayoutParams and
 * attachedInstances.
 */
package com.opera.plugins;

import android.os.Build;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.opera.common.Signal;
import com.opera.common.logging.LogCategory;
import com.opera.common.logging.LogLevel;

import java.util.ArrayList;

/**
 * This class manages surfaces available for Opera Plugins.
 */
public final class OperaPluginSurfacesManager {

    final OperaPluginSurfacesGroup surfacesGroup;

    final OperaPluginManager pluginManager;

    /**
     * Holds the attached PluginSurfaceInstance objects. PluginSurfaceInstance changes it only
     * while synchronized on the list itself.
     */
    final ArrayList attachedInstances = new ArrayList();

    ViewGroup.LayoutParams savedLayoutParams;

    /**
     * Static, so the one-pixel alternation is shared by every instance and every manager.
     */
    static int layoutToggle = 0;

    /**
     * Set by FullscreenShowTask, and nulled by hideFullScreenPlugin.
     */
    FullscreenHost fullscreenDialog = null;

    /**
     * Overwritten by each construction, so it refers to the most recently created manager.
     */
    private static OperaPluginSurfacesManager instance = null;

    /**
     * Used only by showFullscreen as the most it waits for the show task.
     */
    private final int waitTimeoutMs = 1000;

    // Applies the geometry of the instance to its view and, if present, to its video surface
    static void updateLayout(PluginSurfaceInstance surfaceInstance) {
        PluginState geometry = surfaceInstance.geometry;
        ViewGroup.LayoutParams layoutParams = surfaceInstance.view.getLayoutParams();
        RelativeLayout.LayoutParams params;
        // Existing RelativeLayout params are changed in place. Any other params are replaced by
        // new ones without the toggle offset.
        if (layoutParams instanceof RelativeLayout.LayoutParams) {
            params = (RelativeLayout.LayoutParams) layoutParams;
            params.width = geometry.rectWidth;
            params.height = geometry.rectHeight;
            // The left margin alternates by one pixel on every update
            layoutToggle = 1 - layoutToggle;
            // Consecutive updates with equal geometry still give different params. For example,
            // rectLeft 10 yields 11, 10, 11, and so on.
            params.setMargins(geometry.rectLeft + layoutToggle, geometry.rectTop, Integer.MIN_VALUE, Integer.MIN_VALUE);
        } else {
            params = new RelativeLayout.LayoutParams(geometry.rectWidth, geometry.rectHeight);
            params.setMargins(geometry.rectLeft, geometry.rectTop, Integer.MIN_VALUE, Integer.MIN_VALUE);
        }
        surfaceInstance.view.setLayoutParams(params);

        // This is the same object as geometry, read again under another name.
        PluginState current = surfaceInstance.geometry;
        // A fixed size is applied only once a holder exists. Until then sizeDirty stays true, so
        // a later update retries. attached is set only on success.
        if (current.sizeDirty && surfaceInstance.view instanceof SurfaceView) {
            SurfaceView surfaceView = (SurfaceView) surfaceInstance.view;
            if (surfaceView.getHolder() != null) {
                surfaceView.getHolder().setFixedSize(current.computedFixedWidth, current.computedFixedHeight);
                surfaceInstance.attached = true;
                current.sizeDirty = false;
            }
        }

        SurfaceView videoSurface = surfaceInstance.videoSurface;
        if (videoSurface != null) {
            // The video surface takes its size and offset from the layout and margin fields, not
            // from the view's rect fields.
            RelativeLayout.LayoutParams videoParams = new RelativeLayout.LayoutParams(geometry.layoutWidth,
                    geometry.layoutHeight);
            videoParams.setMargins(geometry.marginLeft, geometry.marginTop, Integer.MIN_VALUE, Integer.MIN_VALUE);
            videoSurface.setLayoutParams(videoParams);
        }
    }

    public OperaPluginSurfacesManager(OperaPluginSurfacesGroup surfacesGroup) {
        this.surfacesGroup = surfacesGroup;
        instance = this;

        OperaPluginManager.setSurfacesManager(this);
        pluginManager = OperaPluginManager.getInstance(surfacesGroup.getContext());
    }

    final PluginSurfaceInstance createInstance() {
        return new PluginSurfaceInstance(this);
    }

    public final void showFullscreen(PluginSurfaceInstance instance, ViewGroup parentView) {
        Signal completionLatch = new Signal();
        surfacesGroup.post(new FullscreenShowTask(this, instance, parentView, completionLatch));
        // Blocks the caller until FullscreenShowTask signals or 1000 ms pass, whichever comes
        // first.
        completionLatch.await(waitTimeoutMs);
    }

    public final void hideFullScreenPlugin() {
        LogCategory.PLUGIN.log(LogLevel.DEBUG,
                String.format("[tid=%d] OperaPluginSurfacesManager.hideFullScreenPlugin()",
                Long.valueOf(Thread.currentThread().getId())));

        // Below API 14 no HideFullscreenTask is posted, and the host is only dismissed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            surfacesGroup.post(new HideFullscreenTask(this));
        }

        if (fullscreenDialog != null)
            fullscreenDialog.dismiss();

        // Cleared in every case, so a second call finds null and skips the dismiss.
        fullscreenDialog = null;
    }
}
