/*
 * Logs the data URI of each storage broadcast it receives and notifies native code through
 * NativeBridge.h().
 */
package com.opera.bream.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.opera.bream.jni.NativeBridge;
import com.opera.common.logging.LogCategory;
import com.opera.common.logging.LogLevel;

/**
 * Triggered when the external storage state changes.
 */
final class StorageReceiver extends BroadcastReceiver {
  final StorageMonitor owner;

  /* package */ StorageReceiver(StorageMonitor storageMonitor) {
    owner = storageMonitor;
  }

  @Override
  public final void onReceive(Context context, Intent intent) {
    // getData() may be null, which is logged as the text null.
    LogCategory.JAVA.log(
        LogLevel.DEBUG, "External storage state change: " + intent.getData());
    NativeBridge.h();
  }
}
