package com.opera.bream.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Triggered when the connectivity of the phone changes
 * (eg connection type / proxy).
 */
final class ConnectivityReceiver extends BroadcastReceiver {
  final NetworkMonitor monitor;

  /* package */ ConnectivityReceiver(NetworkMonitor networkMonitor) {
    monitor = networkMonitor;
  }

  @Override
  public final void onReceive(Context context, Intent intent) {
    // Every connectivity or proxy broadcast re-reads the full network state. The intent contents
    // are not inspected.
    monitor.updateNetworkState();
  }
}
