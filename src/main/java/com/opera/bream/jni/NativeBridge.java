/*
 * Declares native entry points for input, network and display events, plus static callbacks
 * through which native code exits, moves the activity to the back, resets the display, sets
 * fullscreen, reads the user agent and sizes its cache.
 */
package com.opera.bream.jni;

import com.opera.BaseOpera;
import com.opera.bream.BreamManager;
import com.opera.bream.LocaleProvider;
import com.opera.common.AppHelper;
import com.opera.common.FullscreenState;
import com.opera.common.UserAgents;
import com.opera.common.logging.DeviceInfo;
import com.opera.crashhandler.CrashInfo;

public class NativeBridge {
  public static native int a(long id, String name, String data, byte[] rawData);

  public static native void a(int x, int y, long time, int reserved);
  public static native boolean a();
  public static native boolean a(int type, int key, int unicode, int time);
  public static native boolean a(int type, int x, int y, int span, int time);
  public static native boolean a(int action, int x, int y, int reserved, int time, int pointerId);
  public static native void b();
  public static native boolean b(int type, int x, int y, int time);
  public static native void c();
  public static native void d();
  public static native void e();
  public static native void f();
  public static native void g();
  public static native void h();

  public static void exitApp() {
    // The crash status is set before the exit is posted to the UI thread.
    CrashInfo.setStatus("Exiting");
    AppHelper.postToUi(new ExitRunnable());
  }

  public static void moveToBack() {
    AppHelper.getActivity().moveTaskToBack(true);
  }

  public static void resetDisplay() {
    BreamManager.getInstance().triggerUpdate();
    // Requests a redraw, then passes 1 to the engine's native b.
    EngineBridge.b(1);
  }

  public static void setFlag(final boolean isFullscreen) {
    FullscreenState.setFullscreenRequested(isFullscreen);
  }

  public static void showEula() {
    // The app is marked initialized before the engine stops.
    AppHelper.markInitialized();
    BaseOpera.getInstance().stopOpera();
  }

  public static String getUserAgent() {
    return UserAgents.build(LocaleProvider.getInstance());
  }

  public static void handleUrl(String url) {
    // Every url becomes the current URL. Only "opera:eula_touch" also stops the engine. url must
    // be non-null.
    AppHelper.setCurrentUrl(url);
    if(url.equals("opera:eula_touch")){
      BaseOpera.getInstance().stopOpera();
    }
  }

  public static int getMaxCacheSize() {
    long heapMb = DeviceInfo.getTotalMemoryMb();
    // Long arithmetic avoids overflow; for example, 2048 MB gives 2147483648 / 35 = 61356675
    // bytes, and the clamp to Integer.MAX_VALUE only applies from 71680 MB upward.
    long maxCacheSizeLong = heapMb * 1024 * 1024 / 35;

    return (int) Math.min(maxCacheSizeLong, Integer.MAX_VALUE);
  }
}
