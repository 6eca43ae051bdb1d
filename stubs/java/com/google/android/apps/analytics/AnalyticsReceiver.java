// Stand-in for the Google Analytics v1 SDK's install-referrer receiver
// com.google.android.apps.analytics.AnalyticsReceiver (outside code, no registry serves it):
// called members only. It keeps the install referrer it is handed in the app's preferences, where
// the tracker's hit store reads it back.
package com.google.android.apps.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class AnalyticsReceiver extends BroadcastReceiver {
	private static final String REFERRER = "referrer";

	@Override
	public void onReceive(Context context, Intent intent) {
		String referrer = intent.getStringExtra(REFERRER);
		if (referrer != null) {
			preferences(context).edit().putString(REFERRER, referrer).commit();
		}
	}

	/** The referrer kept, or null when none has arrived. */
	static String getReferrer(Context context) {
		return preferences(context).getString(REFERRER, null);
	}

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences("google_analytics", Context.MODE_PRIVATE);
	}
}
