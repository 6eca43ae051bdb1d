/*
 * Declares static native methods only; the overloads a() and a(long) differ by parameter alone.
 */
package com.opera.bream.jni;

/**
 * Static entry points for native code: the poll threads' epoll create, wait, handle and close.
 */
public class LockBridge {
  public native static boolean a();
  public native static void b();
  public native static void a(long handle);
  public native static long c();
}
