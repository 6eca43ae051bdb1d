/*
 * onReceive asks isConnected about the active network and starts DisplayNotificationService only
 * when that network is connected. A broadcast for lost connectivity does nothing.
 */
package com.drarino.periodNotification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Starts DisplayNotificationService when a connectivity change leaves the device connected.
 */
public class NetworkChangedReceiver extends BroadcastReceiver {
	/** Whether there is an active network that is connected. */
	public static boolean isConnected(Context context) {
		NetworkInfo info = ((ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when there is no active network, so null counts as
		// disconnected.
		return (info != null) && info.isConnected();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (isConnected(context)) {
			context.startService(new Intent(context, DisplayNotificationService.class));
		}
	}
}
