/*
 * Reads the active network on the UI thread in onPreExecute and builds a proxy string from it in
 * doInBackground. onPostExecute then records that string with the DeviceInfo tracker and notifies
 * native code through Util.d().
 */
package com.opera.bream.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.opera.bream.jni.Util;
import com.opera.common.AppHelper;
import com.opera.core.AnalyticsTracker;

/**
 * AsyncTask used to load network info/connectivity info
 * on a background thread.
 */
final class NetworkInfoTask extends AsyncTask<Void, Void, String> {
  /**
   * Set in onPreExecute and read on the background thread; it is null when no network is active.
   */
  private NetworkInfo networkInfo;

  @Override
  protected final String doInBackground(Void... params) {
    return AppHelper.getProxyString(networkInfo);
  }

  @Override
  protected final void onPostExecute(String proxy) {
    AnalyticsTracker tracker = AnalyticsTracker.getTracker("DeviceInfo");
    // Without a tracker the analytics step is skipped, but Util.d() still runs.
    if (tracker != null) {
      tracker.set("ProxyConfig", proxy);
    }
    Util.d();
  }

  @Override
  protected final void onPreExecute() {
    networkInfo = ((ConnectivityManager)
        AppHelper.getActivity().getSystemService(Context.CONNECTIVITY_SERVICE))
            .getActiveNetworkInfo();
  }
}
