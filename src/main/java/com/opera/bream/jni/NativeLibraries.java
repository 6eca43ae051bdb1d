/*
 * Declares static native methods only, so even load needs its native library already loaded before
 * it can be called.
 */
package com.opera.bream.jni;

/**
 * Static entry points for native code: the native libraries' names, build time and file checks.
 */
public class NativeLibraries {
  public native static void load(String name);
  public native static void setBuildTime(long time);
  public native static boolean verify(String name);
}
