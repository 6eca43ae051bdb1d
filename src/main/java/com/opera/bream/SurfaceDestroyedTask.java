/*
 * Runnable that BreamSurfaceView.surfaceDestroyed queues until NATIVE_APP_INITED; it hands the
 * holder to native surfaceDestroyed.
 */
package com.opera.bream;

import android.view.SurfaceHolder;

import com.opera.bream.jni.BreamNativeSurface;

final class SurfaceDestroyedTask implements Runnable {
    final BreamSurfaceView view;
    final SurfaceHolder holder;

    SurfaceDestroyedTask(BreamSurfaceView view, SurfaceHolder holder) {
        this.view = view;
        this.holder = holder;
    }

    @Override
    public final void run() {
        BreamNativeSurface.surfaceDestroyed(holder);
    }
}
