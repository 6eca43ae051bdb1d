/*
 * Scans one file with the media scanner and disconnects once the scan completes; setTarget must
 * supply the connection and the path before the connection reports itself connected.
 */
package com.opera.bream.jni;

import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;

final class MediaScanClient implements MediaScannerConnection.MediaScannerConnectionClient {
  private MediaScannerConnection connection;
  private String path;

  /* package */ MediaScanClient() {
  }

  /**
   * Must be externally set before it can be used.
   */
  public void setTarget(MediaScannerConnection target_, String path_) {
    connection = target_;
    path = path_;
  }

  @Override
  public void onMediaScannerConnected() {
    // A path starting with /sdcard/ is rewritten to /mnt/sdcard/ only when that directory exists,
    // and replace rewrites every occurrence.
    if (path.startsWith("/sdcard/") && new File("/mnt/sdcard/").exists()) {
      path = path.replace("/sdcard/", "/mnt/sdcard/");
    }
    connection.scanFile(path, null);
  }

  @Override
  public void onScanCompleted(String path_, Uri uri) {
    connection.disconnect();
  }

}
