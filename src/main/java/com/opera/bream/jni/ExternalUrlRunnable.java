/*
 * run wraps the URL in an ACTION_VIEW intent and leaves starting it, and any failure to start it,
 * to AppHelper.startActivitySafely.
 */
package com.opera.bream.jni;

import android.content.Intent;
import android.net.Uri;

import com.opera.common.AppHelper;

/**
 * Opens a url in an external browser from the main thread.
 */
final class ExternalUrlRunnable implements Runnable {
  private final String url;

  ExternalUrlRunnable(String url) {
    this.url = url;
  }

  @Override
  public final void run() {
    AppHelper.startActivitySafely(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
  }
}
