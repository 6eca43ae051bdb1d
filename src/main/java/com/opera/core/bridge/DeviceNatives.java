/*
 * Static helpers that native code calls for device facts, media playback and font lookups. Each
 * forwards to AppHelper, FontRegistry, VideoBridge, PlayerCommands or EmbeddedMultimediaPlayer.
 * Several reach the system through AppHelper.getActivity(). Media calls are keyed by playerId.
 * Both init methods reject a null url with an error log and false before any player is touched.
 */
package com.opera.core.bridge;

import android.app.Activity;
import android.os.Build;
import android.provider.Settings;
import android.view.View;

import com.opera.bream.jni.Util;
import com.opera.common.AppHelper;
import com.opera.common.FontRegistry;
import com.opera.common.logging.LogCategory;
import com.opera.common.logging.LogLevel;
import com.opera.core.AnalyticsTracker;
import com.opera.core.EmbeddedMultimediaPlayer;
import com.opera.core.NativeLoader;
import com.opera.core.PlayerCommands;
import com.opera.core.VideoBridge;

import java.io.File;
import java.nio.charset.Charset;
import java.util.Collection;

public class DeviceNatives {
   /**
    * Display name of the JVM default charset, which on Android is UTF-8.
    */
   public static String getDefaultCharset() {
      return Charset.defaultCharset().displayName();
   }

   /**
    * Reads the ANDROID_ID secure setting through the current Activity's content resolver.
    */
   public static String getAndroidId() {
      return Settings.Secure.getString(AppHelper.getActivity().getContentResolver(), "android_id");
   }

   /**
    * Records nothing when getTracker returns null. Otherwise it puts four values: IsTablet is
    * encoded as 1 or 0, and OsString is formatted from Build.VERSION.RELEASE, so a release of 13
    * gives "Android 13".
    */
   public static void reportDeviceInfo() {
      AnalyticsTracker tracker = AnalyticsTracker.getTracker("DeviceInfo");
      if (tracker != null) {
         tracker.put("IsTablet", AppHelper.isTablet(AppHelper.getActivity()) ? 1 : 0);
         tracker.put("OsString", String.format("Android %s", Build.VERSION.RELEASE));
         tracker.put("TotalMemory", Util.getTotalMemory());
         tracker.put("BuildVersionSDK", Build.VERSION.SDK_INT);
      }
   }

   /**
    * Returns FontRegistry's directory path, the same registry that findFileByName searches.
    */
   public static String getStoragePath() {
      return FontRegistry.getDirectoryPath();
   }

   public static void releaseMediaResources() {
      NativeLoader.notifyCallback();
   }

   /**
    * A null endUrl is logged and yields null. Otherwise the result of AppHelper.getMimeType is
    * returned unchanged.
    */
   public static String getFileTypeName(String endUrl) {
      String typeName;
      if (endUrl == null) {
         LogCategory.DEFAULT.log(LogLevel.ERROR, "CoreNatives.getFileTypeName: file is null!");
         typeName = null;
      } else {
         typeName = AppHelper.getMimeType(endUrl);
      }
      return typeName;
   }
   
   /**
    * Returns false for a null url. Otherwise it returns whatever VideoBridge.checkAndPlay reports.
    */
   public static boolean initMediaPlayer(String url, String cookies, int playerId, boolean background) {
      boolean initialized;
      if (url == null) {
         LogCategory.DEFAULT.log(LogLevel.ERROR, "initEmbeddedMediaPlayer: url is null!");
         initialized = false;
      } else {
         initialized = VideoBridge.checkAndPlay(url, cookies, playerId, background);
      }
      return initialized;
   }

   public static void playMedia(String url, String cookies, int position, int playerId) {
      VideoBridge.startVideoPlayer(url, cookies, position, playerId);
   }

   public static void setMediaFlags(int playerId, int position) {
      VideoBridge.broadcastPosition(playerId, position);
   }

   /**
    * Unlike initMediaPlayer, true here only means the url was non-null. VideoBridge.initEmbedded
    * returns nothing, so success is reported as soon as it is called.
    */
   public static boolean initMediaPlayerWithFlags(boolean isVideo, String url, String cookies, int playerId, int position) {
      boolean initialized;
      if (url == null) {
         LogCategory.DEFAULT.log(LogLevel.ERROR, "initEmbeddedMediaPlayer: url is null!");
         initialized = false;
      } else {
         VideoBridge.initEmbedded(isVideo, url, cookies, playerId, position);
         initialized = true;
      }
      return initialized;
   }

   /**
    * Linear scan of FontRegistry's font files by exact file name, not path. It returns the first
    * match's absolute path, or null when none matches or the collection is empty.
    */
   public static String findFileByName(String filename) {
      for (File file : (Collection<File>) FontRegistry.getFontFiles()) {
         if (file.getName().equals(filename)) {
            return file.getAbsolutePath();
         }
      }
      return null;
   }

   /**
    * setAudioState, clearAudioState and setPlayerFlags map to play, pause and seek commands for
    * playerId.
    */
   public static void setAudioState(int playerId) {
      PlayerCommands.sendPlay(playerId);
   }

   public static void clearAudioState(int playerId) {
      PlayerCommands.sendPause(playerId);
   }

   public static void setPlayerFlags(int playerId, int position) {
      PlayerCommands.sendSeek(playerId, position);
   }

   /**
    * Releases the player for playerId through VideoBridge.
    */
   public static void setMediaMode(int playerId) {
      VideoBridge.releasePlayer(playerId);
   }

   /**
    * Forwards the rectangle (x, y, width, height) and ref unchanged to the embedded player for
    * playerId.
    */
   public static void configureMultimediaPlayer(int playerId, int x, int y, int width, int height, int ref) {
      EmbeddedMultimediaPlayer.setPlayerRect(playerId, x, y, width, height, ref);
   }

   public static Activity getActivity() {
      return AppHelper.getActivity();
   }

   public static View getContentView() {
      return AppHelper.getRootView();
   }

   public static native void a();

   public static native boolean a(String appPackageName);

   public static native int a(int maxBufferBytes);

   public static native void a(String embedder, int plugin);

   public static native void b();

   public static native boolean b(String type);

   // GogiThread's setup step between the fonts and CreateOpera; a() and b() are init and shutdown
   public static native void e();
}
