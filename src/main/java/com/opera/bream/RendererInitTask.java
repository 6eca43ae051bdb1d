/*
 * Runs once native init is done, queued by NativeSurfaceRenderer.onUpdate, and fills the
 * renderer's setup fields: native surface availability, the plugin manager, a SRC-mode paint and
 * the pixel test result. On Jelly Bean and later it also sets up EGL and allocates a texture. An
 * OperaException goes to BaseOpera's handler, and fields set before it keep their values.
 */
package com.opera.bream;

import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;

import com.opera.BaseOpera;
import com.opera.bream.jni.BreamNativeSurface;
import com.opera.common.EglHelper;
import com.opera.common.OperaException;
import com.opera.common.logging.LogCategory;
import com.opera.common.logging.LogLevel;
import com.opera.plugins.OperaPluginManager;

final class RendererInitTask implements Runnable {
    final NativeSurfaceRenderer renderer;

    RendererInitTask(NativeSurfaceRenderer renderer) {
        this.renderer = renderer;
    }

    @Override
    public final void run() {
        try {
            renderer.nativeSurfaceAvailable = BreamNativeSurface.isNativeSurfaceAvailable();
            LogCategory.DISPLAY.log(LogLevel.INFO, "Native surface API: " +
                             (renderer.nativeSurfaceAvailable ? "available" : "not available"));

            LogCategory.DISPLAY.log(
                LogLevel.INFO, String.format(
                    "FEATURE_NATIVE_SURFACE_LOCK = %b", NativeSurfaceRenderer.nativeSurfaceLock
                )
            );

            renderer.pluginManager = OperaPluginManager.getInstance(null);

            renderer.paint = new Paint();
            renderer.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));

            // The result is passed to every paintToSurface call on the direct path.
            renderer.pixelTestPassed = NativeSurfaceRenderer.testLimitedAlpha();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                renderer.eglHelper = new EglHelper();
                renderer.eglHelper.initDisplay();
                renderer.eglHelper.createContext();
                renderer.eglHelper.createSurface();
                renderer.allocateTexture();
            }
        } catch (OperaException e) {
            BaseOpera.getInstance().handleException(e);
        }
    }
}
