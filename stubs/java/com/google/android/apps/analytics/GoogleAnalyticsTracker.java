// Stand-in for the Google Analytics v1 SDK's com.google.android.apps.analytics.GoogleAnalyticsTracker
// (outside code, no registry serves it): called members only, keeping the SDK's obfuscated names.
// It records nothing and sends nothing.
package com.google.android.apps.analytics;

import android.content.Context;

public class GoogleAnalyticsTracker {
	private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();

	public static GoogleAnalyticsTracker a() {
		return INSTANCE;
	}

	public void a(String accountId, Context context) {
	}

	public void a(int index, String name, String value) {
	}

	public void a(String value) {
	}

	/** Nothing is ever sent, so this reports false (the caller logs a failed dispatch). */
	public boolean b() {
		return false;
	}

	public void d() {
	}

	public void e() {
	}
}
