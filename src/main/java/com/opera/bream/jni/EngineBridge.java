/*
 * Declares native engine entry points and static callbacks that forward to the runtime session's
 * thread control or to BreamManager.
 */
package com.opera.bream.jni;

import com.opera.bream.BreamManager;
import com.opera.bream.BreamRuntime;

public class EngineBridge {
  public native static void a(int status);
  public native static int a();
  public native static int a(int width, int height, int screenWidth, int screenHeight);
  public native static int g();
  public native static int f();
  public native static void e();
  public native static void b(int status);
  public native static void b();
  public native static void c();
  public native static int d();

  public static void pauseRendering() {
    // Suspends the session thread; resumeRendering and stopRendering resume and stop that same
    // thread.
    BreamRuntime.getInstance().getSession().suspendThread();
  }

  public static void showMainWindow() {
    // Schedules a manager poll, while hideMainWindow pauses the manager instead.
    BreamManager.getInstance().schedulePoll();
  }

  public static void resumeRendering() {
    BreamRuntime.getInstance().getSession().resumeThread();
  }

  public static void hideMainWindow() {
    BreamManager.getInstance().pause();
  }

  public static void stopRendering() {
    BreamRuntime.getInstance().getSession().stopThread();
  }
}
