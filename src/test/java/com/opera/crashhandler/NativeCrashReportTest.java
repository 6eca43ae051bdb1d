/*
 * Writes a device log holding a tombstone for the app, calls CrashHandler.reportNativeCrash, and
 * starts the service with the intent that was sent. It checks the uploaded log: signal line,
 * Registers, a Stack dump built from the tombstone's frames and stack words, Used libraries, and a
 * callstack after Extra Info.
 */
package com.opera.crashhandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.drarino.mobile.AppHost;

import crashreports.CrashReportServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NativeCrashReportTest {
	@Test
	public void nativeCrashIsUploadedFromTheDeviceLogsTombstone() throws Exception {
		CrashReportServer server = new CrashReportServer(0);
		System.setProperty("drarino.crash.url", server.url());
		// The GC line before the star banner belongs to no tombstone and must not reach the
		// report.
		StringBuilder log = new StringBuilder("D/dalvikvm(  200): GC freed\n"
				+ "I/DEBUG   (   99): *** *** *** *** *** *** *** *** *** *** *** *** *** *** *** ***\n"
				+ "I/DEBUG   (   99): pid: 200, tid: 200  >>> com.drarino.mobile <<<\n"
				+ "I/DEBUG   (   99): signal 11 (SIGSEGV), fault addr 00000000\n"
				+ "I/DEBUG   (   99):  r0 00000001  r1 bef01234  r2 00000000  r3 00000000\n"
				+ "I/DEBUG   (   99):  ip 00000000  sp bef00100  lr a0001234  pc 00012345\n"
				+ "I/DEBUG   (   99):          #00  pc 00012345  /data/lib/libopera.so\n"
				+ "I/DEBUG   (   99):          #01  pc 00000678  /system/lib/libc.so\n"
				+ "I/DEBUG   (   99): stack:\n");
		// 200 stack words from bef00100 upward in 4-byte steps, for example i = 1 gives bef00104.
		for (int i = 0; i < 200; i++) {
			log.append(String.format("I/DEBUG   (   99):     bef%05x  00000000\n", 0x100 + 4 * i));
		}
		// The stub logcat prints this text whenever the device log is read.
		CrashServiceHost.setDeviceLog(log.toString());
		AppHost.start(new Intent(Intent.ACTION_MAIN));

		CrashHandler.reportNativeCrash();

		Intent sent = CrashServiceHost.startSentService();
		assertTrue(sent.getBooleanExtra("nativeCrash", false));
		CrashReportServer.Upload upload = server.nextUpload(20);
		assertEquals("crashhandler@crash-reports.example", upload.parts.get("email"));
		String report = upload.parts.get("file");
		assertTrue(report, report.startsWith("OPERA-CRASHLOG V1 Unknown 1.6 1 Android "));
		// Frames are paired with successive stack addresses from sp: #00 with bef00100 and #01
		// with bef00104. The libopera pc stays 00012345, unlike in the builder test where a maps
		// entry moved it.
		assertTrue(report, report.contains("\nsignal 11 (SIGSEGV), fault addr 00000000\n\nRegisters:\n"
				+ "r0=00000001  r1=bef01234  r2=00000000  r3=00000000\n"
				+ "ip=00000000  sp=bef00100  lr=a0001234  pc=00012345\n\n"
				+ "Stack dump:\n"
				+ "bef00100 00012345 /data/lib/libopera.so\n"
				+ "bef00104 00000678 /system/lib/libc.so\n\n"
				+ "Used libraries:\n"));
		// The extra info in the log equals the userComments part, and the callstack lists both
		// frames after it.
		assertTrue(report, report.contains("Extra Info:\n" + upload.parts.get("userComments") + "\n"
				+ "-----------CALLSTACK----------\n"
				+ "#00 00012345 /data/lib/libopera.so\n#01 00000678 /system/lib/libc.so\n\n"));
		server.stop();
	}
}
