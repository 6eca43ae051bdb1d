/*
 * Drives MediaLauncher.playMedia after the app was launched with a VIEW intent for a local mp3.
 * The first call for that same URL returns false and starts nothing. The next call starts a VIEW
 * activity, and an http page is refused outright.
 */
package com.opera.bream.jni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.drarino.mobile.AppHost;
import com.drarino.mobile.DrarinoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ExternalPlayerTest {
	@Test
	public void mediaTheAppWasOpenedWithIsSkippedOnceThenHandedToAPlayerWithItsType() {
		String url = "file:///sdcard/Music/song.mp3";
		DrarinoActivity activity = AppHost.start(new Intent(Intent.ACTION_VIEW, Uri.parse(url))).get();
		ShadowActivity shadow = shadowOf(activity);
		// Drains the activities that the launch itself started, so only starts caused by playMedia
		// are seen below.
		while (shadow.getNextStartedActivity() != null) {
		}

		assertFalse(MediaLauncher.playMedia(url, "application/octet-stream"));
		assertNull(shadow.getNextStartedActivity());

		assertTrue(MediaLauncher.playMedia(url, "application/octet-stream"));
		Intent started = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		// The started intent's data drops the file scheme and keeps only the path.
		assertEquals("/sdcard/Music/song.mp3", started.getDataString());
		// The type comes from the .mp3 extension, not from the octet-stream type passed in.
		assertEquals("audio/mpeg", started.getType());

		assertFalse(MediaLauncher.playMedia("http://127.0.0.1/page.html", "video/mp4"));
		assertNull(shadow.getNextStartedActivity());
	}
}
