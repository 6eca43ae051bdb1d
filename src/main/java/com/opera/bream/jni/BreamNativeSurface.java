/*
 * Declares static native methods only and holds no state. Each call goes straight to native code,
 * so a call made before the library providing it is loaded throws UnsatisfiedLinkError.
 */
package com.opera.bream.jni;

import android.graphics.Bitmap;
import android.graphics.Region;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.opera.plugins.GogiWindowPosition;

/**
 * Static entry points for native code: page painting into bitmaps, surfaces and GL textures.
 */
public class BreamNativeSurface {
  public native static boolean a(long webpagePtr);
  public native static int attachSurfaceTexture(SurfaceTexture texture);
  public native static void bindGraphicBuffer(int width, int height, int textureId);
  public native static void finishGraphicBuffer();
  public native static boolean isGraphicBufferAvailable();
  public native static void setSurfaceTextureSize(int width, int height);
  /**
   * Returns an int handle; unlockBitmapPixels takes the same Bitmap, not that handle.
   */
  public native static int lockBitmapPixels(Bitmap bitmap);
  public native static void unlockBitmapPixels(Bitmap bitmap);
  public native static void drawToBuffer(int handle);
  public native static boolean nativeDraw(int width, int height);
  public native static int paint(int handle);
  public native static void paintToSurface(Surface surface, int flags, boolean pixelTestPassed);
  public native static boolean isNativeSurfaceAvailable();
  public native static void setHasPlugins(boolean hasPlugins);
  /**
   * Fills the caller's GogiWindowPosition in place; the boolean is the native result.
   */
  public native static boolean fetchWindowPosition(GogiWindowPosition position);
  /**
   * Writes into the Region the caller passes rather than returning a new one.
   */
  public native static void fetchClipRegion(Region clipRegion);
  public native static void setPixelsHandle(int handle);
  public native static void setViewport(int width, int height);
  /**
   * These three take the same arguments as the three SurfaceHolder.Callback events of the same
   * names.
   */
  public native static void surfaceCreated(SurfaceHolder holder);
  public native static void surfaceChanged(SurfaceHolder holder, int format, int width, int height);
  public native static void surfaceDestroyed(SurfaceHolder holder);
}
