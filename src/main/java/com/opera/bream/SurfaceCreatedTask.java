/*
 * Runnable that BreamSurfaceView.surfaceCreated queues until NATIVE_APP_INITED; it hands the
 * holder to native surfaceCreated.
 */
package com.opera.bream;

import android.view.SurfaceHolder;

import com.opera.bream.jni.BreamNativeSurface;

final class SurfaceCreatedTask implements Runnable {
    final BreamSurfaceView view;
    final SurfaceHolder holder;

    SurfaceCreatedTask(BreamSurfaceView view, SurfaceHolder holder) {
        this.view = view;
        this.holder = holder;
    }

    @Override
    public final void run() {
        BreamNativeSurface.surfaceCreated(holder);
    }
}
