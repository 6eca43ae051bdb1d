/*
 * Checks that CrashHandler.triggerCrash, run on its own thread as the engine would run it, is
 * uploaded as a Java crash whose stack trace names triggerCrash. The report server listens on a
 * free port, and its URL reaches the app through a system property set before the app starts.
 */
package com.opera.crashhandler;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.drarino.mobile.AppHost;

import crashreports.CrashReportServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CrashOnDemandTest {
	@Test
	public void engineTriggeredCrashIsReportedAsAJavaCrash() throws Exception {
		CrashReportServer server = new CrashReportServer(0);
		System.setProperty("drarino.crash.url", server.url());
		AppHost.start(new Intent(Intent.ACTION_MAIN));

		Thread engineThread = new Thread(CrashHandler::triggerCrash);
		engineThread.start();
		// Java runs the uncaught-exception handler on the dying thread, so join returns only after
		// the crash has been handled.
		engineThread.join();

		CrashServiceHost.startSentService();
		// Blocks until the server receives the next upload, then takes the log from the "file"
		// part.
		String log = server.nextUpload(20).parts.get("file");
		assertTrue(log, log.contains("Java stacktrace:\njava.lang.RuntimeException: CRASH ON DEMAND!\n"));
		assertTrue(log, log.contains("com.opera.crashhandler.CrashHandler.triggerCrash("));
		server.stop();
	}
}
