/*
 * With UnlinkedDeviceNatives shadowing the device natives, starting the app produces an
 * UnsatisfiedLinkError report. The test points the native library directory at a temporary one
 * holding two small files and gives it fake disk stats. It then checks that the extra info adds
 * both checksums, the free bytes and a directory listing, and that the uploaded log repeats that
 * extra info.
 */
package com.opera.crashhandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.drarino.mobile.AppHost;

import crashreports.CrashReportServer;

import engine.UnlinkedDeviceNatives;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = UnlinkedDeviceNatives.class)
public class LinkErrorReportTest {
	@Test
	public void linkErrorReportAddsLibraryListingFreeSpaceAndChecksums() throws Exception {
		CrashReportServer server = new CrashReportServer(0);
		System.setProperty("drarino.crash.url", server.url());
		File libDir = Files.createTempDirectory("lib").toFile();
		Files.write(new File(libDir, "libopera.so").toPath(), "opera library".getBytes("UTF-8"));
		Files.write(new File(libDir, "libbream.so").toPath(), "bream library".getBytes("UTF-8"));
		// Pointing nativeLibraryDir at the temporary directory makes the checksums and listing
		// read these two files.
		RuntimeEnvironment.getApplication().getApplicationInfo().nativeLibraryDir = libDir.getPath();
		// Arguments are block count 100, free blocks 20 and available blocks 10; with
		// ShadowStatFs's 4096-byte blocks, the expected 40960 is 10 × 4096, so the available count
		// is what gets reported.
		ShadowStatFs.registerStats(libDir, 100, 20, 10);

		AppHost.start(new Intent(Intent.ACTION_MAIN));

		Intent sent = CrashServiceHost.startSentService();
		assertTrue(sent.getStringExtra("javaStackTrace").startsWith("java.lang.UnsatisfiedLinkError: "));
		CrashReportServer.Upload upload = server.nextUpload(20);
		String extra = upload.parts.get("userComments");
		// The checksums appear in lowercase hex, libopera first, then libbream, then the free
		// bytes, then the listing header.
		assertTrue(extra, extra.contains("\nLIBOPERA_MD5=\"8e99d160ee9330c994a3fa5219dff4c7\"\n"
				+ "LIBBREAM_MD5=\"6963499dcf370fcf2a59c374bef96b5e\"\n"
				+ "LIB_DIR_FREE_BYTES=40960\n"
				+ "LIB_DIR_LS=\n"));
		// The listing names libbream.so before libopera.so, each at the end of its line, and the
		// text ends with an empty line.
		assertTrue(extra, extra.matches("(?s).*\nLIB_DIR_LS=\n.* libbream\\.so\n.* libopera\\.so\n\n"));
		String log = upload.parts.get("file");
		assertTrue(log, log.contains("Java stacktrace:\njava.lang.UnsatisfiedLinkError: "));
		assertTrue(log, log.contains("Extra Info:\n" + extra + "\n"));
		server.stop();
	}
}
