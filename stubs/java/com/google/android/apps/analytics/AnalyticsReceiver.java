// Stand-in for the Google Analytics v1 SDK's install-referrer receiver
// com.google.android.apps.analytics.AnalyticsReceiver (outside code, no registry serves it):
// called members only. It stores nothing.
package com.google.android.apps.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AnalyticsReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
