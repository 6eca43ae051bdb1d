/*
 * Paints the native browser frame onto the view's surface, either by having native code paint the
 * Surface directly or by filling a bitmap natively and copying it through a locked Canvas.
 * onUpdate defers setup to RendererInitTask, which fills the paint, plugin manager, availability
 * and pixel-test fields that onResume relies on. The surface callbacks toggle the ready flag that
 * gates painting.
 */
package com.opera.bream;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;
import android.view.SurfaceHolder;

import com.opera.bream.jni.BreamNativeSurface;
import com.opera.bream.jni.NativeBridge;
import com.opera.common.AppHelper;
import com.opera.common.InitStage;
import com.opera.common.logging.LogCategory;
import com.opera.common.logging.LogLevel;
import com.opera.plugins.GogiWindowPosition;
import com.opera.plugins.OperaPluginManager;

public final class NativeSurfaceRenderer extends BreamSurface {

    /**
     * Static switch; the direct-to-Surface path is used only when it and nativeSurfaceAvailable
     * are both true.
     */
    static boolean nativeSurfaceLock = true;

    boolean nativeSurfaceAvailable = false;
    OperaPluginManager pluginManager = null;
    Paint paint = null;
    boolean pixelTestPassed = false;

    // Draws natively into a 1x1 bitmap and checks that the expected pixel comes back.
    static boolean testLimitedAlpha() {
        Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        if (bitmap != null) {
            int handle = BreamNativeSurface.lockBitmapPixels(bitmap);
            if (handle != 0) {
                BreamNativeSurface.drawToBuffer(handle);
                BreamNativeSurface.unlockBitmapPixels(bitmap);
                int pixel = bitmap.getPixel(0, 0);
                // The bitmap is unlocked before getPixel so Java reads what native code wrote;
                // only the blue and red channels decide the result.
                if (Color.blue(pixel) == 255 && Color.red(pixel) == 0) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public final void onUpdate() {
        AppHelper.getInitGate().runWhenReady(new RendererInitTask(this),
                InitStage.NATIVE_APP_INITED);
    }

    @Override
    public final void onSurfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        ready = true;
    }

    @Override
    public final void onSurfaceDestroyed(SurfaceHolder holder) {
        surfaceHolder = holder;
        ready = false;
    }

    @Override
    public final void onPause() {
    }

    @Override
    public final boolean isSupported() {
        return !(nativeSurfaceLock && nativeSurfaceAvailable);
    }

    @Override
    public final void onResume() {
        // Proceeds only when the renderer has already started or when NativeBridge.a() returns
        // true.
        if (!this.started && !NativeBridge.a()) {
            return;
        }
        if (!dirty)
            return;

        boolean success = false;
        // dirty is cleared before painting, so a failed paint is not retried until something marks
        // the frame dirty again.
        dirty = false;

        boolean hasPlugin = pluginManager.hasPlugins();
        BreamNativeSurface.setHasPlugins(hasPlugin);


        if (nativeSurfaceLock && nativeSurfaceAvailable) {
            success = paintBreamToTarget(surfaceHolder);
        } else {
            success = paintBreamToScreen(clipRect);
        }

        // Plugin position and clip are refreshed only after a successful paint; if
        // fetchWindowPosition fails, null is passed.
        if (hasPlugin && success) {
            final OperaPluginManager pluginMgr = pluginManager;

            GogiWindowPosition position = new GogiWindowPosition();
            pluginMgr.updateWindowPosition(BreamNativeSurface.fetchWindowPosition(position) ? position : null);

            Region clipRegion = new Region();
            BreamNativeSurface.fetchClipRegion(clipRegion);
            pluginMgr.setClipRegion(clipRegion);
        }

        if (success && !this.started) {
            this.start();
        }
    }

    private boolean paintBreamToTarget(SurfaceHolder holder) {
        if (!(nativeSurfaceLock && nativeSurfaceAvailable)) {
            return false;
        }
        // Returns true even when not ready and nothing was painted, so onResume counts that as
        // success.
        if (ready) {
            BreamNativeSurface.paintToSurface(holder.getSurface(), 0, pixelTestPassed);
        }
        return true;
    }

    private boolean paintBreamToScreen(Rect dirtyRect) {
        if (!ready || width == 0 || height == 0 || surfaceHolder == null) {
            LogCategory.DISPLAY.log(LogLevel.DEBUG,
                    String.format("[tid=%d] paintBreamToScreen(): surface not available",
                    Thread.currentThread().getId()));
            return false;
        }
        if (bitmap == null || pixelsHandle == 0) {
            LogCategory.DISPLAY.log(LogLevel.DEBUG,
                    String.format("[tid=%d] paintBreamToScreen(): bitmap not available",
                    Thread.currentThread().getId()));
            return false;
        }
        if (BreamNativeSurface.paint(pixelsHandle) == 0) {
            LogCategory.DISPLAY.log(LogLevel.DEBUG,
                    String.format("[tid=%d] BreamNative.paint FAILED",
                    Thread.currentThread().getId()));
            return false;
        }
        Canvas canvas = surfaceHolder.lockCanvas(dirtyRect);
        if (canvas == null) {
            LogCategory.DISPLAY.log(LogLevel.DEBUG,
                    String.format("[tid=%d] lockCanvas FAILED",
                    Thread.currentThread().getId()));
            return false;
        }
        if (dirtyRect == null) {
            dirtyRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        }
        // intersect changes the Rect in place, here the clipRect from onResume; a 800x600 bitmap
        // with width 480 and height 800 gives 0,0,480,600.
        dirtyRect.intersect(0, 0, width, height);
        // Equal source and destination rects give a 1:1 copy, and the SRC mode writes pixels,
        // alpha included, without blending.
        canvas.drawBitmap(bitmap, dirtyRect, dirtyRect, paint);
        surfaceHolder.unlockCanvasAndPost(canvas);
        return true;
    }
}
