/*
 * Checks that the app-info upload is dropped when the activity is paused before it goes out. The
 * activity is driven straight from create to pause without AppHost.start, and then the local
 * AppInfoServer is watched for any upload.
 */
package com.drarino.appupload;

import static org.junit.Assert.assertTrue;

import com.drarino.mobile.AppHost;
import com.drarino.mobile.DrarinoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppInfoUploaderPauseTest {
	@Test
	public void pausingBeforeTheUploadIsSentCancelsIt() throws Exception {
		AppInfoServer server = new AppInfoServer();
		// Set before the activity is built so that any upload goes to the local server.
		System.setProperty("drarino.appinfo.url", server.url());
		Robolectric.buildActivity(DrarinoActivity.class).create().start().resume().pause();
		// An upload not cancelled arrives within seconds (see AppInfoUploaderTest).
		for (int i = 0; i < 100 && server.uploads.isEmpty(); i++) {
			AppHost.idle(100);
		}

		assertTrue(server.uploads.isEmpty());
		server.stop();
	}
}
