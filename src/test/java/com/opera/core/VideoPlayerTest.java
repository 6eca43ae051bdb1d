/*
 * Follows a media request from the engine through DeviceNatives.playMedia to the VideoPlayer
 * activity it starts, and the events that activity sends back, which the RecordingMediaEventSink
 * shadow records. The player is built from the started intent, prepared, moved by setMediaFlags,
 * then fails while paused. A status broadcast for the same id afterwards must add nothing.
 */
package com.opera.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.drarino.mobile.AppHost;
import com.drarino.mobile.DrarinoActivity;
import com.opera.core.bridge.DeviceNatives;

import engine.RecordingMediaEventSink;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowVideoView;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingMediaEventSink.class)
public class VideoPlayerTest {
	@Test
	public void engineHandsMediaToTheFullScreenPlayerWhichPlaysFromTheStartPositionAndReportsBack() {
		DrarinoActivity app = AppHost.start(new Intent(Intent.ACTION_MAIN)).get();
		// The cookie string travels as the "AndroidMPCookies" extra; 4000 is the start position
		// and 9 the id that later calls and all events carry.
		DeviceNatives.playMedia("http://127.0.0.1/movie.mp4", "sid=1", 4000, 9);
		AppHost.idle(100);
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(VideoPlayer.class.getName(), started.getComponent().getClassName());
		assertEquals("sid=1", started.getStringExtra("AndroidMPCookies"));

		ActivityController<VideoPlayer> controller = Robolectric.buildActivity(VideoPlayer.class, started).setup();
		VideoPlayer player = controller.get();
		ShadowVideoView video = shadowOf(player.videoView);
		// Preparing must hide the loading view, seek to 4000 and start the video.
		video.getOnPreparedListener().onPrepared(null);
		assertEquals(View.GONE, player.loadingView.getVisibility());
		assertEquals(4000, player.videoView.getCurrentPosition());
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

		// Using the same id 9 lets setMediaFlags reach the running player and move it to 12000.
		DeviceNatives.setMediaFlags(9, 12000);
		AppHost.idle(100);
		assertEquals(12000, player.videoView.getCurrentPosition());

		controller.pause();
		// An error while paused finishes the activity; each of the three expected events carries
		// id 9.
		video.getOnErrorListener().onError(null, 1, 0);
		AppHost.idle(100);
		assertTrue(player.isFinishing());
		assertEquals(Arrays.asList("9:1006:0", "9:1001:0", "9:1006:0"), RecordingMediaEventSink.events);

		// The player has already finished, so this broadcast must not add a fourth event.
		app.sendBroadcast(new Intent("com.opera.core.VideoPlayer.status").putExtra("reason", 102).putExtra("AndroidMediaPlayer", 9));
		AppHost.idle(100);
		assertEquals(3, RecordingMediaEventSink.events.size());
	}
}
