/*
 * Runnable that BreamSurfaceView.surfaceChanged queues on the init gate, which passes the holder,
 * pixel format and size to native code. The values are captured at callback time, so a later run
 * reports that change, not the current size.
 */
package com.opera.bream;

import android.view.SurfaceHolder;

import com.opera.bream.jni.BreamNativeSurface;

final class SurfaceChangedTask implements Runnable {
    final BreamSurfaceView view;
    final SurfaceHolder holder;
    final int format;
    final int width;
    final int height;

    SurfaceChangedTask(BreamSurfaceView view, SurfaceHolder holder, int format, int width, int height) {
        this.view = view;
        this.holder = holder;
        this.format = format;
        this.width = width;
        this.height = height;
    }

    @Override
    public final void run() {
        BreamNativeSurface.surfaceChanged(holder, format, width, height);
    }
}
