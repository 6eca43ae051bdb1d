/*
 * Runs a whole Java crash: the app records a page URL and a tab URL, then a thread throws. The
 * test checks that the exception still reaches the default handler set before start. It also
 * checks that a non-native crash intent goes to CrashHandler. Finally it checks that the upload
 * carries the email, a query-less URL, the extra info, and a log with the stack trace, open tabs
 * and that same extra info.
 */
package com.opera.crashhandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.drarino.mobile.AppHost;
import com.opera.bream.jni.NativeBridge;
import com.opera.common.logging.SystemBridge;

import crashreports.CrashReportServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JavaCrashReportTest {
	@Test
	public void uncaughtExceptionIsUploadedAndStillPassedOn() throws Exception {
		CrashReportServer server = new CrashReportServer(0);
		System.setProperty("drarino.crash.url", server.url());
		List<Throwable> passedOn = new ArrayList<>();
		// Set before AppHost.start so it is the handler in place when the app starts; the assert
		// below expects the crash to arrive here as well.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> passedOn.add(e));
		AppHost.start(new Intent(Intent.ACTION_MAIN));
		// The page URL turns up as ACTIVE_URL, and the tab URL as LATEST_URL and the only open
		// tab, all cut after the "?".
		NativeBridge.handleUrl("http://example.com/page?session=1");
		SystemBridge.recordEvent(3, "http://example.com/tab?q=2");

		IllegalStateException crash = new IllegalStateException("boom");
		Thread thread = new Thread(() -> {
			throw crash;
		});
		thread.start();
		thread.join();

		// Exactly this one exception, passed on once.
		assertEquals(Arrays.asList(crash), passedOn);
		Intent sent = CrashServiceHost.startSentService();
		assertEquals(CrashHandler.class.getName(), sent.getComponent().getClassName());
		// The default here is true, so false shows the intent carried the extra set to false.
		assertFalse(sent.getBooleanExtra("nativeCrash", true));
		CrashReportServer.Upload upload = server.nextUpload(20);
		assertEquals("crashhandler@crash-reports.example", upload.parts.get("email"));
		assertEquals("http://example.com/tab?", upload.parts.get("url"));
		String extra = upload.parts.get("userComments");
		// No previous version code is set in this test, so 0 is reported.
		assertTrue(extra, extra.contains("VERSION_CODE=\"1\"\nPREVIOUS_VERSION_CODE=\"0\"\n"));
		assertTrue(extra, extra.contains("LATEST_URL=\"http://example.com/tab?\"\nACTIVE_URL=\"http://example.com/page?\"\n"));
		assertTrue(extra, extra.contains("STATUS=\"Running\"\n"));
		assertEquals("crashlog.log", upload.fileNames.get("file"));
		String log = upload.parts.get("file");
		assertTrue(log, log.startsWith("OPERA-CRASHLOG V1 Unknown 1.6 1 Android "));
		// The trace's frames start in this class because the lambda throws, and two blank lines
		// set the section apart.
		assertTrue(log, log.contains("\n\n\nJava stacktrace:\njava.lang.IllegalStateException: boom\n"
				+ "com.opera.crashhandler.JavaCrashReportTest"));
		// The Extra Info section equals the userComments part exactly.
		assertTrue(log, log.contains("Open tabs:\nhttp://example.com/tab?\n\nExtra Info:\n" + extra + "\n"));
		server.stop();
	}
}
