/*
 * Hands media and URLs from native code to Android. YouTube links open through a chooser, other
 * media goes to VideoBridge, and external URLs are posted to the main handler. lastUrl and
 * lastOpenTime are shared static state that drops repeated opens of the same URL.
 */
package com.opera.bream.jni;

import android.content.Intent;

import com.opera.bream.BreamRuntime;
import com.opera.bream.UrlIntentResolver;
import com.opera.common.AppHelper;
import com.opera.common.logging.LogCategory;
import com.opera.common.logging.LogLevel;
import com.opera.core.VideoBridge;
import com.opera.plugins.OperaPluginManager;

import java.net.URISyntaxException;

public class MediaLauncher {
  /**
   * The last URL accepted by openYoutubeVideo and the time it was accepted; both feed the 1000 ms
   * repeat check.
   */
  public static String lastUrl = "";
  public static long lastOpenTime = 0;

  public static boolean canPlayMedia(final String url) {
    return UrlIntentResolver.handleUrl(url);
  }

  public static void openYoutubeVideo(final String url) {
    final OperaPluginManager pluginManager = OperaPluginManager.getInstance(null);
    // getInstance(null) must return a manager here; any active plugin blocks the open.
    if (pluginManager.hasActivePlugins()) {
      return;
    }

    final long time = System.currentTimeMillis();
    // A null url, and the same url within 1000 ms, are ignored. For example, opened at 5000, a
    // repeat at 5999 is dropped and one at 6000 opens.
    if (url == null || url.equals(lastUrl) && time < lastOpenTime + 1000) {
      return;
    }
    // The URL is recorded before parsing, so a URL without v= still counts toward the repeat
    // check.
    lastOpenTime = time;
    lastUrl = url;

    try {
      String youtubePrefix = "v=";
      // For example, a URL ending in ?v=abc&t=5#top yields the id abc: the text after v= is cut at
      // the first &, then at the first #.
      int index = url.indexOf(youtubePrefix);

      // Without v=, nothing is opened.
      if (index != -1) {
        String videoUrl = url.substring(index + youtubePrefix.length());
        int p = videoUrl.indexOf('&');
        if (p != -1) {
          videoUrl = videoUrl.substring(0, p);
        }
        p = videoUrl.indexOf('#');
        if (p != -1) {
          videoUrl = videoUrl.substring(0, p);
        }

        // Intent.getIntent parses the URI and may throw URISyntaxException, which is printed and
        // swallowed below.
        Intent intent = Intent.getIntent("vnd.youtube:" + videoUrl + "?vndapp=youtube_mobile&vndclient=mv-google&vndel=home");
        AppHelper.startActivitySafely(Intent.createChooser(intent, "Open Video"));
      }
    } catch (URISyntaxException e) {
      e.printStackTrace();
    }
  }

  public static boolean playMedia(final String url, final String channel) {
    if (url == null) {
      LogCategory.DEFAULT.log(LogLevel.ERROR, "playMedia: url is null!");
      return false;
    }
    return VideoBridge.openExternal(url, channel);
  }

  public static boolean openExternalUrl(String url) {
    if (url == null) {
      LogCategory.DEFAULT.log(LogLevel.ERROR, "openUrlInExternalBrowser: url is null!");
      return false;
    }

    ExternalUrlRunnable task = new ExternalUrlRunnable(url);
    BreamRuntime.getInstance().getMainHandler().post(task);

    // True means only that the task was posted, not that the URL opened.
    return true;
  }

  public static native void a(String url);
  public static native void b(String referrer);
  public static native void a(String channel, String url);
}
