/*
 * Reports the active connection type to native code and keeps it current. init reports once, start
 * registers a receiver that reports again on each connectivity or proxy broadcast, and stop
 * unregisters it. Each report also launches a new NetworkInfoTask to refresh the proxy details.
 */
package com.opera.bream.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.opera.bream.jni.NativeBridge;
import com.opera.common.AppHelper;
import com.opera.common.AndroidVersion;
import com.opera.common.TaskExecutor;

/**
 * Utility for managing network status integration.
 */
public final class NetworkMonitor implements MonitorComponent {
  private BroadcastReceiver receiver;

  public NetworkMonitor() {
  }

  public static void updateNetworkState() {
    ConnectivityManager connectivity = (ConnectivityManager)
        AppHelper.getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

    NetworkInfo info = connectivity.getActiveNetworkInfo();
    // No active network maps to b(), mobile to c(), Wi-Fi or WiMAX to d(), and any other type to
    // e().
    if (info == null) {
      NativeBridge.b();
    } else {
      int type = info.getType();
      if (type == ConnectivityManager.TYPE_MOBILE) {
        NativeBridge.c();
      } else if (type == ConnectivityManager.TYPE_WIFI ||
          type == ConnectivityManager.TYPE_WIMAX) {
        NativeBridge.d();
      } else {
        NativeBridge.e();
      }
    }

    // From Honeycomb on, the task runs on the shared pool, and earlier versions use execute(); a
    // new task is created on each call because an AsyncTask can only run once.
    if (AndroidVersion.isAtLeast(Build.VERSION_CODES.HONEYCOMB)) {
      new NetworkInfoTask().executeOnExecutor(TaskExecutor.getInstance().getPool(), new Void[0]);
    } else {
      new NetworkInfoTask().execute();
    }
  }

  @Override
  public final void start() {
    // One receiver is registered under two filters, and the single unregisterReceiver call in stop
    // removes both.
    receiver = new ConnectivityReceiver(this);
    // register for events
    AppHelper.getActivity().registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    AppHelper.getActivity().registerReceiver(receiver, new IntentFilter("android.intent.action.PROXY_CHANGE"));
  }

  @Override
  public final void stop() {
    AppHelper.getActivity().unregisterReceiver(receiver);
  }

  @Override
  public final void init() {
    updateNetworkState();
  }
}
