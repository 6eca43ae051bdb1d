/*
 * Declares static native methods only; the two a overloads take either one url or a url list with
 * a log file.
 */
package com.opera.bream.jni;

/**
 * Static entry points for native code: opening urls, searches and url lists from intents.
 */
public class NavigationBridge {
  public native static void a(String url);
  public native static void b(String query);
  public native static void a(String urlList, String logFile);
}
