/*
 * Declares native engine hooks and answers native queries about the device: haptic feedback,
 * download notices, plugin state and shutdown, shortcut support, memory figures and a feedback
 * URL.
 */
package com.opera.bream.jni;

import android.content.Intent;
import android.os.Build;
import android.view.HapticFeedbackConstants;

import com.opera.common.AndroidVersion;
import com.opera.common.AppHelper;
import com.opera.common.MemoryInfo;
import com.opera.common.logging.LogCategory;
import com.opera.common.logging.LogLevel;
import com.opera.plugins.OperaPluginManager;

/**
 * Android utilities for the native engine.
 */
public class Util {
  public native static int a();
  public native static void b();
  public native static void c();
  public native static void d();
  public native static boolean e();
  public native static void a(int value);
  public native static void connectScope(String url, int viewId);

  /**
   * Has the device vibrate according to input event setting (on/off).
   */
  public static void performHaptic() {
    AppHelper.getRootView().performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
  }

  public static void downloadFinished(final String filename) {
    // A null filename is only logged; otherwise the notice is posted to the UI thread.
    if (filename == null) {
      LogCategory.DEFAULT.log(LogLevel.ERROR, "Util.downloadFinished: "
                              + "filename is null!");
    } else {
      AppHelper.postToUi(new DownloadFinishedRunnable(filename));
    }
  }

  public static int getPluginCount() {
    // Returns the plugin manager's state value; getInstance(null) must not return null here.
    return OperaPluginManager.getInstance(null).getPluginState();
  }

  public static boolean hasShortcutSupport() {
    // Counts the broadcast receivers that accept the launcher's install-shortcut intent; one or
    // more means shortcuts are supported.
    int shortcuts = AppHelper.getActivity()
        .getPackageManager()
        .queryBroadcastReceivers(new Intent("com.android.launcher.action.INSTALL_SHORTCUT"), 0)
        .size();

    return shortcuts > 0;
  }

  public static void shutdownPlugins() {
    OperaPluginManager.getInstance(null).destroyAllPlugins();
  }


  public static long getTotalMemory() {
    // Before Froyo, this method and getFreeMemory report 0 instead of querying MemoryInfo.
    if (AndroidVersion.isAtLeast(Build.VERSION_CODES.FROYO))
      return MemoryInfo.getTotal();
    else
      return 0;
  }

  public static long getFreeMemory() {
    if (AndroidVersion.isAtLeast(Build.VERSION_CODES.FROYO))
      return MemoryInfo.getFree();
    else
      return 0;
  }

  public static String getFeedbackUrl() {
    // A null model becomes unknown and is appended as the device query parameter.
    String model = Build.MODEL != null ? Build.MODEL : "unknown";
    return "http://m.example/feedback?device=" + model;
  }
}
