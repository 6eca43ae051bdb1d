/*
 * Probes media through DeviceNatives.initMediaPlayer and reads the engine events that
 * RecordingMediaEventSink records as id:code:value. For playable media the events carry the
 * registered 5000 ms duration and the 640x360 size forced onto every new shadow player. An
 * unreadable URL returns false, records an error event and leaves its player at END. The cover
 * view added for background probing is gone once the probes have run.
 */
package com.opera.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.drarino.mobile.AppHost;
import com.drarino.mobile.DrarinoActivity;
import com.opera.core.bridge.DeviceNatives;

import engine.RecordingMediaEventSink;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingMediaEventSink.class)
public class MediaProbeTest {
	@Test
	public void engineProbeOfPlayableMediaReportsItsDurationAndSize() {
		DrarinoActivity app = AppHost.start(new Intent(Intent.ACTION_MAIN)).get();
		String url = "http://127.0.0.1/clip.mp4";
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url),
				new ShadowMediaPlayer.MediaInfo(5000, 0));
		List<ShadowMediaPlayer> created = new ArrayList<>();
		// Every MediaPlayer created from here on gets a 640x360 video size, and its shadow is kept
		// so the last player's state can be checked.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> {
			created.add(shadow);
			ReflectionHelpers.setField(shadow, "videoWidth", 640);
			ReflectionHelpers.setField(shadow, "videoHeight", 360);
		});

		assertTrue(DeviceNatives.initMediaPlayer(url, null, 7, false));
		// Polls in 100 ms steps, up to 20 s, until all three events have arrived.
		for (int i = 0; i < 200 && RecordingMediaEventSink.events.size() < 3; i++) {
			AppHost.idle(100);
		}

		assertEquals(Arrays.asList("7:1002:5000", "7:1004:640", "7:1005:360"), RecordingMediaEventSink.events);

		// With background set, the probe runs at once behind a cover; media that cannot be read is an error
		RecordingMediaEventSink.events.clear();
		String missing = "http://127.0.0.1/missing.mp4";
		ShadowMediaPlayer.addException(DataSource.toDataSource(missing), new IOException("not found"));
		assertTrue(DeviceNatives.initMediaPlayer(url, "sid=1", 8, true));
		// The missing URL fails synchronously, and the player made for it is already released by
		// the time the call returns.
		assertFalse(DeviceNatives.initMediaPlayer(missing, null, 9, true));
		assertEquals(ShadowMediaPlayer.State.END, created.get(created.size() - 1).getState());
		AppHost.idle(100);
		// 9's error is recorded before any of 8's events, though 8 was probed first.
		assertEquals(Arrays.asList("9:1001:1", "8:1002:5000", "8:1004:640", "8:1005:360"), RecordingMediaEventSink.events);
		ViewGroup content = app.findViewById(android.R.id.content);
		// The cover is taken as the content view's last child.
		View cover = content.getChildAt(content.getChildCount() - 1);
		assertEquals(View.GONE, cover.getVisibility());
	}
}
