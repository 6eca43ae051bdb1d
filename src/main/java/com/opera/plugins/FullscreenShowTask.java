/*
 * Runs the fullscreen switch that showFullscreen posts to the surfaces group, and releases that
 * caller when done. Any host already in fullscreen is dismissed first. On API 14 and above it
 * builds a FullscreenOverlayHelper and parks the activity's root view off screen. On older APIs it
 * builds a FullscreenDialog instead. In both cases the plugin's view becomes the host's content,
 * the host is shown, and the latch is signalled.
 */
package com.opera.plugins;

import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.opera.common.AppHelper;
import com.opera.common.Signal;
import com.opera.common.logging.LogCategory;
import com.opera.common.logging.LogLevel;

final class FullscreenShowTask implements Runnable {

    final OperaPluginSurfacesManager surfacesManager;
    final PluginSurfaceInstance instance;
    final ViewGroup parentView;
    final Signal completionLatch;

    FullscreenShowTask(OperaPluginSurfacesManager surfacesManager,
            PluginSurfaceInstance instance,
            ViewGroup parentView,
            Signal completionLatch) {
        this.surfacesManager = surfacesManager;
        this.instance = instance;
        this.parentView = parentView;
        this.completionLatch = completionLatch;
    }

    @Override
    public final void run() {
        // The old host is dismissed but not cleared here, because both branches below overwrite
        // the field.
        if (surfacesManager.fullscreenDialog != null) {
            LogCategory.PLUGIN.log(LogLevel.DEBUG, "There is already plugin in fullscreen! Dismissing it.");
            surfacesManager.fullscreenDialog.dismiss();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            surfacesManager.fullscreenDialog = new FullscreenOverlayHelper(surfacesManager.surfacesGroup.getContext(),
                    instance.instanceId, parentView);

            // Store the original layout of the activity view, then shift the
            // view off screen so that only one pixel of it remains.
            View activityView = AppHelper.getRootView();
            // The original params are kept on the manager, since the root view is given new params
            // below.
            surfacesManager.savedLayoutParams = activityView.getLayoutParams();

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(activityView.getWidth(),
                    activityView.getHeight());
            // Each margin is one pixel less than the size. For a 720x1280 root the margins are
            // -719 and -1279, so only the bottom-right pixel stays on screen.
            params.setMargins(-activityView.getWidth() + 1, -activityView.getHeight() + 1, 0, 0);
            activityView.setLayoutParams(params);
        } else {
            surfacesManager.fullscreenDialog = new FullscreenDialog(surfacesManager.surfacesGroup.getContext(),
                    instance.instanceId);
        }

        surfacesManager.fullscreenDialog.setContentView(instance.view);
        surfacesManager.fullscreenDialog.show();

        // The signal comes last, after show. showFullscreen waits at most waitTimeoutMs for it, so
        // a slow or failing run lets the caller go on once the timeout expires.
        completionLatch.signal();
    }

}
