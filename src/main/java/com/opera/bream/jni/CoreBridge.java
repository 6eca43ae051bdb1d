/*
 * Declares only static native methods. The one-letter names are overloaded, so the parameter types
 * alone pick which native function a call binds to.
 */
package com.opera.bream.jni;

/**
 * Static entry points for native code: app and engine setup, fonts, per-thread attach and
 * teardown.
 */
public class CoreBridge {
  public native static void init();
  public native static void shutdown();
  public native static void a(String threadName);
  public native static void b();
  public native static int a(boolean ready);
  public native static int h();
  public native static int c(String fontPath);
  /**
   * Shares the name a with two other overloads and differs from them only in its parameter list.
   */
  public native static int a(String headerPath, String infoPath, boolean ready);
  public native static void c();
  public native static void g();
  public native static void e();
  public native static int d();
  public native static int i();
  public native static int b(String fontPath);
  public native static int f();
}
