/*
 * Plays two roles for the crash tests. It writes the text a stub logcat prints, and it makes
 * Robolectric start CrashHandler with the next service intent the app queued.
 */
package com.opera.crashhandler;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Does the host's part of a crash report: the device log, and Android starting the CrashHandler
 * service with the intent the app sent.
 */
final class CrashServiceHost {
	/**
	 * Private, so the helpers are only used statically.
	 */
	private CrashServiceHost() {
	}

	/**
	 * Sets what the device log holds: the file the host's logcat (src/test/bin, on the tests' PATH)
	 * prints.
	 */
	static void setDeviceLog(String text) throws IOException {
		// The target path comes from the DRARINO_LOGCAT environment variable, which must be set;
		// Files.write replaces any earlier contents.
		Files.write(Paths.get(System.getenv("DRARINO_LOGCAT")), text.getBytes(StandardCharsets.UTF_8));
	}

	/** Starts the service with the next intent the app sent and returns that intent. */
	static Intent startSentService() {
		// Each call takes one intent off Robolectric's started-service queue, so every crash the
		// app sends needs its own call.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// create followed by startCommand with flags 0 and start id 1 runs the service the way the
		// system delivers a first start.
		Robolectric.buildService(CrashHandler.class, intent).create().startCommand(0, 1);
		return intent;
	}
}
