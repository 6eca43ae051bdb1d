package com.opera.crashhandler;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Does the host's part of a crash report: Android starting the CrashHandler service with the
 * intent the app sent.
 */
final class CrashServiceHost {
	private CrashServiceHost() {
	}

	/** Starts the service with the next intent the app sent and returns that intent. */
	static Intent startSentService() {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		Robolectric.buildService(CrashHandler.class, intent).create().startCommand(0, 1);
		return intent;
	}
}
