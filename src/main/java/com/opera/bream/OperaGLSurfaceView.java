/*
 * Drives GL rendering of one surface through a PluginHwRenderer. onUpdate builds the EglHelper
 * that the other callbacks use, and onSurfaceCreated creates the context once, creates a surface
 * each time and initializes the renderer. setSurface only flags a size change. onResume does the
 * per-frame work: with the context current it applies a pending size, draws if dirty, swaps
 * buffers and calls start() after enough frames. firstFrame, frameCount and sizeChanged carry
 * state between these calls, and onSurfaceDestroyed releases GL programs before the surface is
 * dropped.
 */
package com.opera.bream;

import android.graphics.Region;
import android.os.Build;
import android.view.SurfaceHolder;

import com.opera.bream.jni.BreamNativeSurface;
import com.opera.bream.jni.NativeBridge;
import com.opera.common.AppHelper;
import com.opera.common.EglHelper;
import com.opera.common.InitGate;
import com.opera.common.InitStage;
import com.opera.common.OperaException;
import com.opera.common.logging.LogCategory;
import com.opera.common.logging.LogLevel;
import com.opera.plugins.GogiWindowPosition;
import com.opera.plugins.OperaPluginManager;

/**
 * OpenGL rendering surface for Opera, drawing frames through a
 * PluginHwRenderer.
 */
final class OperaGLSurfaceView extends BreamSurface {
  /**
   * Frames rendered since the last onSurfaceCreated; frames 0 and 1 are skipped, and start() is
   * called once the count exceeds 1.
   */
  private int frameCount;
  /**
   * Set by setSurface and cleared in onResume only after the EGL surface height matches the
   * expected height.
   */
  private boolean sizeChanged = false;
  /**
   * True when the next onSurfaceCreated must create a context; set again whenever a buffer swap
   * fails.
   */
  private boolean firstFrame = true;
  /** Set in onResume: true if shared EGL images are used. */
  public boolean useKhrImageExtension = true;
  private PluginHwRenderer listener;
  /**
   * Passed to EglHelper and read by FrameRunnable for the viewport size.
   */
  PluginSurfaceView owner;

  OperaGLSurfaceView(PluginHwRenderer pluginHwRenderer, PluginSurfaceView pluginSurfaceView) {
    listener = pluginHwRenderer;
    owner = pluginSurfaceView;
  }

  @Override
  public final void onUpdate() throws OperaException {
    // Each call builds a new EglHelper, replacing any previous one.
    eglHelper = new EglHelper(owner, owner.isFormatApplied());
    eglHelper.initDisplay();
  }

  @Override
  public final void onSurfaceCreated(SurfaceHolder surfaceHolder) {
    // The context is kept across surface recreations and is rebuilt only after firstFrame is set
    // again.
    if (firstFrame) {
      eglHelper.createContext();
      firstFrame = false;
    }
    eglHelper.createSurface();
    allocateTexture();

    // If initializeOpenGL throws, the finally still releases the context, and ready and frameCount
    // stay unchanged.
    try {
      eglHelper.makeCurrent();
      eglHelper.logExtensions();
      listener.initializeOpenGL(eglHelper.config);
    } finally {
      eglHelper.releaseCurrent();
    }

    ready = true;
    // Resetting to 0 means the first two frames on the new surface are skipped again.
    frameCount = 0;
  }

  @Override
  public final void setSurface(SurfaceHolder holder, int width, int height, int oldWidth,
      int oldHeight) {
    super.setSurface(holder, width, height, oldWidth, oldHeight);
    sizeChanged = true;

    // Device-specific workaround: recreate the surface and reinitialize GL.
    if ("ASUS Transformer Pad TF700T".equals(Build.MODEL)) {
      eglHelper.destroySurface();
      eglHelper.createSurface();

      eglHelper.makeCurrent();
      listener.initializeOpenGL(eglHelper.config);
      eglHelper.releaseCurrent();
    }
  }

  @Override
  public final void onSurfaceDestroyed(SurfaceHolder surfaceHolder) {
    // Programs are released while the context is current and before the surface is destroyed;
    // ready set to false keeps onResume from drawing to the bitmap.
    eglHelper.makeCurrent();
    listener.releasePrograms();
    eglHelper.releaseCurrent();
    eglHelper.destroySurface();
    ready = false;
    BreamManager.getInstance().triggerUpdate();
  }

  @Override
  public final void onPause() {
    final int delayMillis = 500;
    // After 500 ms, FrameRunnable resets the native viewport to the owner's current size.
    AppHelper.postToUiDelayed(new FrameRunnable(this), delayMillis);
  }

  @Override
  public final boolean isSupported() {
    return listener.isRenderViaBitmap();
  }

  /**
   * @return false only if the plugin manager exists, gogi is initialized and
   *         native plugins are not supported.
   */
  private static boolean isGogiReady() {
    if (OperaPluginManager.getInstance(null) != null) {
      AppHelper.getInitGate();
      if (InitGate.isReady(InitStage.GOGI_INITIALIZED)) {
        return OperaPluginManager.isNativePluginSupported();
      }
    }
    return true;
  }

  /**
   * Updates the gogi window position according to opera's window.
   */
  public static void updateGogiWindow() {
    OperaPluginManager pluginManager = OperaPluginManager.getInstance(null);
    if (pluginManager == null) return;

    // Native code learns the plugin state even when there are no plugins; position and clip are
    // sent only when plugins exist.
    boolean hasPlugins = pluginManager.hasPlugins();
    BreamNativeSurface.setHasPlugins(hasPlugins);

    if (hasPlugins) {
      GogiWindowPosition windowPosition = new GogiWindowPosition();

      // A failed fetch passes null to the plugin manager instead of a partly filled position.
      if (!BreamNativeSurface.fetchWindowPosition(windowPosition)) {
        windowPosition = null;
      }

      pluginManager.updateWindowPosition(windowPosition);

      Region clipRegion = new Region();
      BreamNativeSurface.fetchClipRegion(clipRegion);

      pluginManager.setClipRegion(clipRegion);
    }
  }

  @Override
  public final void onResume() {
    try {
      // Shared-image use is refreshed only when makeCurrent succeeds; the finally releases the
      // context on every path, including the early return.
      if (eglHelper.makeCurrent()) {
        useKhrImageExtension = isGogiReady();
        listener.setSharedEglImages(useKhrImageExtension);
      }
      if (sizeChanged) {
        // Apply the new size only once the EGL surface reports the expected height.
        int eglHeight = eglHelper.getSurfaceHeight();
        // For example, with surfaceHeight 800, an EGL height of 600 requests another update and
        // keeps sizeChanged set, while 800 or -1 applies the size to the renderer and the native
        // viewport.
        if (eglHeight != surfaceHeight && eglHeight != -1) {
          BreamManager.getInstance().triggerUpdate();
        } else {
          sizeChanged = false;
          listener.onSurfaceChanged(surfaceWidth, surfaceHeight);
          BreamNativeSurface.setViewport(surfaceWidth, surfaceHeight);
        }
      }
      // Drawing happens only once started, or while native a() returns true, and then only when
      // dirty with the context current.
      if (started || NativeBridge.a()) {
        if (dirty && eglHelper.isCurrent()) {
          boolean rendered = false;
          // Without the bitmap path, the frame counts as rendered straight away.
          if (!listener.isRenderViaBitmap()) {
            rendered = true;
          } else {
            // The bitmap is created lazily; if it still has no pixels, the return leaves dirty set
            // so a later call retries.
            if (bitmap == null || pixelsHandle == 0) {
              ensureBitmap(width, height);
              if (bitmap == null || pixelsHandle == 0) {
                return;
              }
            }
            // When not ready, rendered stays false, so dirty and frameCount are left untouched.
            if (ready) {
              BreamNativeSurface.setPixelsHandle(pixelsHandle);
              listener.setBitmap(bitmap);
              updateGogiWindow();
              rendered = true;
            }
          }
          if (rendered) {
            dirty = false;
            // The first two frames are skipped.
            if (frameCount > 1) {
              listener.onDrawFrame();
            } else {
              // Each skipped frame requests another update, so rendering continues until
              // frameCount reaches 2, the first frame that is drawn.
              BreamManager.getInstance().triggerUpdate();
              LogCategory.DISPLAY.log(
                  LogLevel.DEBUG, String.format(
                  "[tid=%d] OperaGLSurfaceView: SKIPPING FRAME %d",
                  Long.valueOf(Thread.currentThread().getId()),
                  Integer.valueOf(frameCount)));
            }
            // A failed swap sets firstFrame so that the next onSurfaceCreated creates a new
            // context.
            if (!eglHelper.swapBuffers()) {
              firstFrame = true;
            }

            // If not yet started, start() is called on the frame with frameCount 2, and
            // shared-image use is recomputed at that point.
            if (!started && frameCount > 1) {
              start();
              useKhrImageExtension = isGogiReady();
              listener.setSharedEglImages(useKhrImageExtension);
              LogCategory.DISPLAY.log(
                  LogLevel.DEBUG, String.format(
                      "[tid=%d] useKHRImageExtension=%b",
                      Long.valueOf(Thread.currentThread().getId()),
                      Boolean.valueOf(useKhrImageExtension)));
            }
            frameCount++;
          }
        }
      }
    } finally {
      eglHelper.releaseCurrent();
    }
  }
}
