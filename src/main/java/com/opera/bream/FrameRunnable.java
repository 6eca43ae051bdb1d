/*
 * Sets the native surface viewport to the current width and height read from owner.owner each time
 * it runs.
 */
package com.opera.bream;

import com.opera.bream.jni.BreamNativeSurface;

/* package */ final class FrameRunnable implements Runnable {
  final OperaGLSurfaceView owner;

  /* package */ FrameRunnable(OperaGLSurfaceView surfaceView) {
    owner = surfaceView;
  }

  @Override
  public final void run() {
    BreamNativeSurface.setViewport(owner.owner.currentWidth(), owner.owner.currentHeight());
  }
}
