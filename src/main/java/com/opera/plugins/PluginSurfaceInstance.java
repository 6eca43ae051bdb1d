/*
 * Ties one plugin instance to its view, an optional video SurfaceView and its PluginState
 * geometry. attachTask and removeTask wrap the static attach and remove helpers, which add or take
 * the view out of the manager's surfaces group. Both helpers update attachedInstances under its
 * lock, and both move the video surface on or off screen. requestVideoSurfaceView creates the
 * video surface lazily and blocks until it is ready. releaseVideoSurfaceView posts its removal,
 * waits up to 1000 ms, and then resets the video fields of geometry.
 */
package com.opera.plugins;

import android.graphics.PixelFormat;
import android.os.Build;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;

import com.opera.common.AppHelper;
import com.opera.common.AndroidVersion;
import com.opera.common.Signal;
import com.opera.common.SurfaceUtils;
import com.opera.common.logging.LogCategory;
import com.opera.common.logging.LogLevel;

/**
 * A Surface Instance holds information about the View and the Java Surface used by a particular plugin instance in the Opera
 * plugin framework.
 */
final class PluginSurfaceInstance {

    final OperaPluginSurfacesManager manager;

    /**
     * Set to true by OperaPluginSurfacesManager.updateLayout once a fixed surface size has been
     * applied.
     */
    public boolean attached;

    /**
     * Instance id of the plugin that this view and surface belong to.
     */
    public long instanceId;

    /**
     * View of the plugin instance
     */
    public View view;

    /**
     * Set to true after a video surface is obtained. The next attach then gives a SurfaceView
     * holder the RGBA_8888 format.
     */
    boolean useTransparentFormat;

    boolean hidden;

    public OperaPluginVideoSurface videoSurface;

    /**
     * Not set by the constructor. It must be assigned before any video request, any video release
     * or any position update while a video surface exists. The same holds for an attach of a
     * SurfaceView on API 5 and above.
     */
    public PluginState geometry;

    /**
     * Each task is created once per instance, so removeCallbacks in removeView can match the same
     * Runnable object.
     */
    final Runnable attachTask;
    final Runnable removeTask;

    static void attachViewOnUiThread(PluginSurfaceInstance instance) {
        LogCategory.PLUGIN.log(LogLevel.DEBUG,
                String.format("[tid=%d] OperaPluginSurfacesManager.attachViewOnUiThread(): mView=%s",
                Long.valueOf(Thread.currentThread().getId()), instance.view));
        // While the plugin manager is paused nothing is attached, and hidden stays as it was.
        if (!instance.manager.pluginManager.isPaused()) {
            if (instance.view instanceof SurfaceView) {
                SurfaceView surfaceView = (SurfaceView) instance.view;
                SurfaceHolder holder = surfaceView.getHolder();
                // From API 5, setZOrder gets true only for a non-overlay on API 11 and
                // above. Below API 11 the root view gets true instead.
                if (AndroidVersion.isAtLeast(Build.VERSION_CODES.ECLAIR)) {
                    SurfaceUtils.setZOrder(surfaceView, instance.geometry.renderMode != RenderMode.TRANSPARENT && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB);
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                        SurfaceUtils.setZOrder((SurfaceView) AppHelper.getRootView(), true);
                    }
                }
                if (instance.useTransparentFormat) {
                    holder.setFormat(PixelFormat.RGBA_8888);
                }
            }
            // The view and the list entry are added under one lock, so the count in the log
            // matches the views added.
            synchronized (instance.manager.attachedInstances) {
                // Index 0 puts the plugin view first among the group's children.
                instance.manager.surfacesGroup.addView(instance.view, 0);
                instance.manager.attachedInstances.add(instance);
                LogCategory.PLUGIN.log(LogLevel.DEBUG,
                        String.format("OperaPluginSurfacesManager.attachViewOnUiThread(): plugin instances is now %d",
                        Integer.valueOf(instance.manager.attachedInstances.size())));
            }
            instance.view.setVisibility(View.VISIBLE);
            instance.hidden = false;
            // Moves an existing video surface back to its margins from geometry.
            instance.updateVideoSurfacePosition(true);
        }
    }

    static void removeViewOnUiThread(PluginSurfaceInstance instance) {
        LogCategory.PLUGIN.log(LogLevel.DEBUG,
                String.format("[tid=%d] OperaPluginSurfacesManager.removeViewOnUIThread",
                Long.valueOf(Thread.currentThread().getId())));
        synchronized (instance.manager.attachedInstances) {
            instance.manager.surfacesGroup.removeView(instance.view);
            // Passing false pushes the video surface off screen until only one pixel remains.
            instance.updateVideoSurfacePosition(false);
            instance.manager.attachedInstances.remove(instance);
            LogCategory.PLUGIN.log(LogLevel.DEBUG,
                    String.format("OperaPluginSurfacesManager.removeViewOnUIThread(): plugin instances is now %d",
                    Integer.valueOf(instance.manager.attachedInstances.size())));
        }
    }

    PluginSurfaceInstance(OperaPluginSurfacesManager manager) {
        this.manager = manager;
        attached = false;
        useTransparentFormat = false;
        hidden = true;
        videoSurface = null;

        attachTask = new AttachViewTask(this);
        removeTask = new RemoveViewTask(this);
    }

    public final void removeView() {
        LogCategory.PLUGIN.log(LogLevel.DEBUG,
                String.format("[tid=%d] OperaPluginSurfacesManager.removeView",
                Long.valueOf(Thread.currentThread().getId())));
        if (view == null) {
            LogCategory.PLUGIN.log(LogLevel.DEBUG, "Trying to remove child where mView is null");
            return;
        }

        // Post this to the handler so that it runs after the tasks posted
        // before it (e.g. attachView).
        manager.surfacesGroup.getHandler().removeCallbacks(removeTask);
        manager.surfacesGroup.getHandler().post(removeTask);
    }

    public final SurfaceView requestVideoSurfaceView() {
        LogCategory.PLUGIN.log(LogLevel.DEBUG, "requestVideoSurfaceView >>>>");

        // Created once and then reused across requests until a release or a failure clears it.
        if (videoSurface == null) {
            videoSurface = new OperaPluginVideoSurface(manager.surfacesGroup.getContext());
            LogCategory.PLUGIN.log(LogLevel.DEBUG,
                    String.format("[tid=%d] OperaPluginSurfacesManager.requestVideoSurfaceView: NEW video surface created",
                    Long.valueOf(Thread.currentThread().getId())));
        }

        // A surface that already has a parent is returned at once, with no new layout task and no
        // waiting.
        if (videoSurface.getParent() != null) {
            LogCategory.PLUGIN.log(LogLevel.DEBUG,
                    String.format("[tid=%d] OperaPluginSurfacesManager.requestVideoSurfaceView: current surface has parent already",
                    Long.valueOf(Thread.currentThread().getId())));
            return videoSurface;
        }

        Signal videoSurfaceReady = new Signal();
        // The values are copied now, so the delayed layout task uses the geometry as it was at the
        // time of the request.
        int marginLeft = geometry.videoLeft;
        int marginTop = geometry.videoTop;
        int bottom = geometry.videoBottom;
        int right = geometry.videoRight;
        int layoutWidth = geometry.layoutWidth;
        int layoutHeight = geometry.layoutHeight;

        videoSurface.setReadyCallback(videoSurfaceReady);

        // Position and size of the video surface are applied after a delay of one second.
        manager.surfacesGroup.getHandler().postDelayed(
                new SurfaceLayoutTask(this, right, marginLeft, bottom, marginTop, layoutWidth, layoutHeight),
                1000);

        // If awaitSurface fails, the reference is dropped and null is returned, so the next
        // request creates a fresh surface.
        if (!videoSurface.awaitSurface()) {
            LogCategory.PLUGIN.log(LogLevel.DEBUG, "Creating VideoSurface failed. Please check why!");
            videoSurface = null;
            return null;
        }
        LogCategory.PLUGIN.log(LogLevel.DEBUG, "requestVideoSurfaceView <<<<< videoSurfaceReady");
        useTransparentFormat = true;
        return videoSurface;
    }

    public final void releaseVideoSurfaceView() {
        LogCategory.PLUGIN.log(LogLevel.DEBUG,
                String.format("[tid=%d] OperaPluginSurfacesManager.releaseVideoSurfaceView",
                Long.valueOf(Thread.currentThread().getId())));

        if (videoSurface == null)
            return;
        
        Signal removeVideoSurfaceReady = new Signal();
        // Only a surface that has a parent needs the posted release task, and the wait for it is
        // capped at 1000 ms. A surface without a parent just has its reference dropped.
        if (videoSurface.getParent() != null) {
            manager.surfacesGroup.getHandler().post(new VideoSurfaceReleaseTask(this, removeVideoSurfaceReady));
            removeVideoSurfaceReady.await(1000); 
        } else {
            videoSurface = null;
        }

        // These fields are reset in both branches, so a later update works with zero sizes and
        // offsets.
        geometry.hasVideoCrop = false;
        geometry.marginLeft = geometry.marginTop = geometry.layoutWidth = geometry.layoutHeight = 0;
    }

    final void updateVideoSurfacePosition(boolean enable) {
        if (videoSurface != null) {
            // When disabled, each margin is one pixel less than the size. A 320x240 surface gets
            // margins -319 and -239, which leaves one pixel on screen.
            int marginLeft = enable ? geometry.marginLeft : (1 - geometry.layoutWidth);
            int marginTop = enable ? geometry.marginTop : (1 - geometry.layoutHeight);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(geometry.layoutWidth,
                    geometry.layoutHeight);
            params.setMargins(marginLeft, marginTop, Integer.MIN_VALUE, Integer.MIN_VALUE);
            LogCategory.PLUGIN.log(LogLevel.DEBUG,
                    String.format("[tid=%d] OperaPluginSurfacesManager.changeVideoSurfaceAvailability, videoSurf=%s pos=(%d,%d)",
                    Long.valueOf(Thread.currentThread().getId()), videoSurface,
                    Integer.valueOf(marginLeft), Integer.valueOf(marginTop)));
            videoSurface.setLayoutParams(params);
        }
    }

}
