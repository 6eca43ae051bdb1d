/*
 * Checks the rules that turn media and player state into engine events, each recorded by
 * RecordingMediaEventSink as id:code:value. The tests cover which URLs are refused before any
 * player is made and how ResponseHandler and MediaStatusReceiver translate service replies and
 * full-screen statuses. They also cover how a layout that arrives before its player is stored, and
 * how EmbeddedMultimediaPlayer pauses and resumes players around a phone call and reports their
 * errors. The sink's list is static, so it is emptied before each test.
 */
package com.opera.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.telephony.TelephonyManager;

import com.opera.core.bridge.DeviceNatives;

import engine.RecordingMediaEventSink;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.util.DataSource;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingMediaEventSink.class)
public class MediaRulesTest {
	@Before
	public void clearEvents() {
		RecordingMediaEventSink.events.clear();
	}

	@Test
	public void excludedAndNonMediaTypesAreReportedUnplayable() {
		// The .3ga URL is refused like the non-media .html and .exe ones; each returns false and
		// records 1001 with 1 for its id.
		assertFalse(DeviceNatives.initMediaPlayer("http://127.0.0.1/a.3ga", null, 1, false));
		assertFalse(DeviceNatives.initMediaPlayer("http://127.0.0.1/c.html", null, 3, false));
		assertFalse(DeviceNatives.initMediaPlayer("http://127.0.0.1/d.exe", null, 4, false));
		assertEquals(Arrays.asList("1:1001:1", "3:1001:1", "4:1001:1"), RecordingMediaEventSink.events);
	}

	@Test
	public void serviceRepliesBecomeEngineMediaEvents() {
		ResponseHandler handler = new ResponseHandler();
		// Each row is what, arg1, arg2: 303 gives 1006 with 0 despite its arg2 of 1, 304 and 305
		// give 1001 with 0 and 1, 306 to 309 pass arg2 through as 1002 to 1005, and 301 records
		// nothing.
		int[][] replies = {{303, 5, 1}, {304, 5, 0}, {305, 5, 0}, {306, 5, 9000}, {307, 5, 1500}, {308, 5, 320}, {309, 5, 240}, {301, 0, 0}};
		for (int[] reply : replies) {
			handler.sendMessage(Message.obtain(null, reply[0], reply[1], reply[2]));
		}
		// The handler was made on the main thread, so nothing is recorded until the main looper is
		// idled.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(Arrays.asList("5:1006:0", "5:1001:0", "5:1001:1", "5:1002:9000", "5:1003:1500", "5:1004:320", "5:1005:240"),
				RecordingMediaEventSink.events);
	}

	@Test
	public void fullScreenPlayerStatusesBecomeEngineMediaEvents() {
		MediaStatusReceiver receiver = new MediaStatusReceiver(null);
		// Reasons 100, 101 and 102 give 1006:0, 1001:0 and 1001:1 for player 6, read from the
		// AndroidMediaPlayer extra; 103 and 0 record nothing.
		for (int reason : new int[] {100, 101, 102, 103, 0}) {
			receiver.onReceive(RuntimeEnvironment.getApplication(),
					new Intent("com.opera.core.VideoPlayer.status").putExtra("reason", reason).putExtra("AndroidMediaPlayer", 6));
		}

		assertEquals(Arrays.asList("6:1006:0", "6:1001:0", "6:1001:1"), RecordingMediaEventSink.events);
	}

	@Test
	public void layoutArrivingBeforeItsPlayerIsKeptInPercentOfTheReferenceSize() {
		// With reference 200, the rect 50,20,100,60 is kept as 25,10,50,30, each value*100/200; a
		// reference of 0 stores nothing.
		EmbeddedMultimediaPlayer.setPlayerRect(8, 50, 20, 100, 60, 200);
		EmbeddedMultimediaPlayer.setPlayerRect(9, 50, 20, 100, 60, 0);

		PluginLayout layout = (PluginLayout) EmbeddedMultimediaPlayer.playerRects.get(8);
		assertEquals(Arrays.asList(25, 10, 50, 30), Arrays.asList(layout.getX(), layout.getY(), layout.getWidth(), layout.getHeight()));
		assertNull(EmbeddedMultimediaPlayer.playerRects.get(9));
	}

	@Test
	public void aCallPausesThePlayingPlayersAndItsEndResumesThoseTheUserDidNotPause() throws Exception {
		EmbeddedMultimediaPlayer service = Robolectric.buildService(EmbeddedMultimediaPlayer.class).create().get();
		Messenger messenger = new Messenger(service.onBind(new Intent()));
		for (int id = 21; id <= 22; id++) {
			String url = "http://127.0.0.1/" + id + ".mp3";
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(30000, 0));
			// Message 201 with the player id in arg1 and the URL in its data creates that player.
			Message create = Message.obtain(null, 201, id, 0);
			create.getData().putString("URL", url);
			messenger.send(create);
		}
		shadowOf(Looper.getMainLooper()).idle();
		ManagedMediaPlayer a = (ManagedMediaPlayer) EmbeddedMultimediaPlayer.players.get(21);
		ManagedMediaPlayer b = (ManagedMediaPlayer) EmbeddedMultimediaPlayer.players.get(22);
		// The shadow players get ready on their own timing, so the test sleeps and idles up to 100
		// times.
		for (int i = 0; i < 100 && !(a.isReady() && b.isReady()); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// 202 starts both players, and 203 then stops 22, so only 21 is playing when the call
		// comes.
		messenger.send(Message.obtain(null, 202, 21, 0));
		messenger.send(Message.obtain(null, 202, 22, 0));
		messenger.send(Message.obtain(null, 203, 22, 0));
		shadowOf(Looper.getMainLooper()).idle();

		ShadowTelephonyManager phone = shadowOf(service.getSystemService(TelephonyManager.class));
		// Ringing pauses 21 at once; on idle it resumes, while 22, paused before the call, stays
		// paused.
		phone.setCallState(TelephonyManager.CALL_STATE_RINGING);
		assertFalse(a.isPlaying());
		phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertTrue(a.isPlaying());
		assertFalse(b.isPlaying());
	}

	@Test
	public void playerErrorsAndCompletionReachTheEngineAsTheirCodes() throws Exception {
		EmbeddedMultimediaPlayer service = Robolectric.buildService(EmbeddedMultimediaPlayer.class).create().get();
		Messenger messenger = new Messenger(service.onBind(new Intent()));
		// Replies go to this ResponseHandler, which turns them into the recorded events.
		Messenger replies = new Messenger(new ResponseHandler());
		for (int id = 31; id <= 33; id++) {
			String url = "http://127.0.0.1/" + id + ".mp3";
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(30000, 0));
			Message create = Message.obtain(null, 201, id, 0);
			create.getData().putString("URL", url);
			create.replyTo = replies;
			messenger.send(create);
		}
		shadowOf(Looper.getMainLooper()).idle();

		// NOT_VALID_FOR_PROGRESSIVE_PLAYBACK reports 1001 with 1, MEDIA_ERROR_UNKNOWN 1001 with 0,
		// and completion 1006 with 0.
		shadowOf((MediaPlayer) EmbeddedMultimediaPlayer.players.get(31)).invokeErrorListener(MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK, 0);
		shadowOf((MediaPlayer) EmbeddedMultimediaPlayer.players.get(32)).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		shadowOf((MediaPlayer) EmbeddedMultimediaPlayer.players.get(33)).invokeCompletionListener();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("31:1001:1", "32:1001:0", "33:1006:0"), RecordingMediaEventSink.events);
	}
}
