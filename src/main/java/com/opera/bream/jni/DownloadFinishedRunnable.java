/*
 * run creates a MediaScanClient, builds a MediaScannerConnection on the current activity with it,
 * and gives the client the connection and filename. setTarget comes before connect, so the client
 * already has both when the scanner connects.
 */
package com.opera.bream.jni;

import android.media.MediaScannerConnection;

import com.opera.common.AppHelper;

/**
 * Hands a finished download to the media scanner through a MediaScanClient.
 */
final class DownloadFinishedRunnable implements Runnable {
  private final String filename;

  DownloadFinishedRunnable(String filename) {
    this.filename = filename;
  }

  @Override
  public final void run() {
    MediaScanClient client = new MediaScanClient();
    MediaScannerConnection connection = new MediaScannerConnection(AppHelper.getActivity(), client);
    client.setTarget(connection, filename);
    connection.connect();
  }
}
