// Stand-in for the Google Analytics v1 SDK's com.google.android.apps.analytics.GoogleAnalyticsTracker
// (outside code, no registry serves it): called members only, keeping the SDK's obfuscated names and
// the hit store that AppHelper reads by reflection. It records no hits and sends nothing; the hit
// store gives back the install referrer that AnalyticsReceiver kept.
package com.google.android.apps.analytics;

import android.content.Context;

public class GoogleAnalyticsTracker {
	private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();
	private HitStore hitStore;

	public static GoogleAnalyticsTracker a() {
		return INSTANCE;
	}

	/** Starts the tracker for an account in the app's context. */
	public void a(String accountId, Context context) {
		hitStore = new HitStore(context.getApplicationContext());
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

	private HitStore getHitStore() {
		return hitStore;
	}

	private static final class HitStore {
		private final Context context;

		HitStore(Context context) {
			this.context = context;
		}

		private Referrer getReferrer() {
			String referrer = AnalyticsReceiver.getReferrer(context);
			return referrer == null ? null : new Referrer(referrer);
		}
	}

	private static final class Referrer {
		private final String referrerString;

		Referrer(String referrerString) {
			this.referrerString = referrerString;
		}

		private String getReferrerString() {
			return referrerString;
		}
	}
}
