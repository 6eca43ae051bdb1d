/*
 * start registers a StorageReceiver for media mounted, unmounted, removed and eject broadcasts on
 * the current activity, and stop unregisters it there; init does nothing.
 */
package com.opera.bream.network;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;

import com.opera.common.AppHelper;

/**
 * Reports external storage mount changes to native code while started.
 */
public final class StorageMonitor implements MonitorComponent {
  private BroadcastReceiver receiver;

  @Override
  public final void init() {
  }

  @Override
  public final void start() {
    receiver = new StorageReceiver(this);
    IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
    filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
    filter.addAction(Intent.ACTION_MEDIA_REMOVED);
    filter.addAction(Intent.ACTION_MEDIA_EJECT);
    // Media broadcasts carry a file: URI of the volume, and a filter without a data scheme would
    // match none of them.
    filter.addDataScheme("file");
    AppHelper.getActivity().registerReceiver(receiver, filter);
  }

  @Override
  public final void stop() {
    // Unregisters only the receiver from the latest start, on the activity that is current when
    // stop is called.
    AppHelper.getActivity().unregisterReceiver(receiver);
  }
}
