/*
 * Checks that starting the app sends exactly one upload to the local AppInfoServer. The upload
 * holds the package name, the version and an info string that begins with the CID, CAMPAIGN and
 * UID fields, and a later pause and resume must not send it again.
 */
package com.drarino.appupload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.drarino.mobile.AppHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppInfoUploaderTest {
	@Test
	public void theAppsInfoIsUploadedOnceAfterStart() throws Exception {
		AppInfoServer server = new AppInfoServer();
		System.setProperty("drarino.appinfo.url", server.url());
		ActivityController<?> app = AppHost.start(new Intent(Intent.ACTION_MAIN));
		// Real sleeps rather than looper idles, up to 10 s, so that work on other threads can
		// reach the server.
		for (int i = 0; i < 100 && server.uploads.isEmpty(); i++) {
			Thread.sleep(100);
		}
		// A pause and resume after the first upload must not cause a second one, and the 500 ms
		// idle gives such an upload time to happen before the count is checked.
		app.pause().resume();
		AppHost.idle(500);

		assertEquals(1, server.uploads.size());
		JSONObject upload = server.uploads.get(0);
		assertEquals("com.drarino.mobile", upload.getString("package"));
		assertEquals("1.6", upload.getString("version"));
		assertTrue(upload.getString("info"), upload.getString("info").startsWith("CID:drarino,CAMPAIGN:default,UID:"));
		server.stop();
	}
}
