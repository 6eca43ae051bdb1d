/*
 * Tears down a fullscreen plugin overlay and puts the activity back in normal mode. It first tries
 * to release the renderer held by the overlay's first child, then passes the instance id to
 * PluginNatives.a. After that it detaches the content view and the overlay, restores the saved
 * orientation and clears the window's fullscreen flag. The shared fullscreen state is reset only
 * when the content is not a SurfaceView.
 */
package com.opera.plugins;

import android.app.Activity;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;

import com.opera.core.bridge.PluginNatives;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

final class FullscreenExitTask implements Runnable {

    final FullscreenOverlayHelper dialog;

    FullscreenExitTask(FullscreenOverlayHelper dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        // Release the renderer
        View surrogateView = dialog.overlay.getChildAt(0);
        Field mRenderer;
        try {
            // Reflection failures at each level are swallowed, so a child without this field or
            // method still goes through the rest of the teardown.
            mRenderer = surrogateView.getClass().getDeclaredField("mRenderer");
            try {
                mRenderer.setAccessible(true);
                Object renderer = mRenderer.get(surrogateView);
                if (renderer != null) {
                    Method method = renderer.getClass().getDeclaredMethod("ReleaseSurfaceTexture");
                    try {
                        method.invoke(renderer);
                    } catch (Exception e) {/* can live with it */}
                }
            } catch (Exception e) {/* can live with it*/}
        } catch (Exception e) {/*can live with it*/}

        PluginNatives.a(dialog.instanceId);

        // The content view leaves the overlay before the overlay leaves its parent.
        dialog.overlay.removeView(dialog.contentView);
        dialog.parentView.removeView(dialog.overlay);

        ((Activity) dialog.context).setRequestedOrientation(dialog.savedOrientation);

        ((Activity) dialog.context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // SurfaceView content leaves OperaPluginManager's fullscreen state untouched here.
        if (!(dialog.contentView instanceof SurfaceView)) {
            OperaPluginManager.getInstance(null).setFullScreenState(FullScreenState.NO_FULLSCREEN);
        }
    };
}
