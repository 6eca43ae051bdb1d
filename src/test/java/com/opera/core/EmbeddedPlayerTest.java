/*
 * Follows an embedded video from the engine's DeviceNatives calls through
 * EmbeddedMultimediaPlayer, bound in-process as a service, to a ManagedMediaPlayer. The steps are
 * creation, placement through the plugin manager, surface, playback, seek, pause and release. Most
 * calls post work, so the test idles after each one and polls where the shadow player gets ready
 * later. The second test sends the service's create message itself and shows that unbinding the
 * client releases every player.
 */
package com.opera.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.view.SurfaceHolder;

import com.drarino.mobile.AppHost;
import com.drarino.mobile.DrarinoActivity;
import com.opera.core.bridge.DeviceNatives;
import com.opera.plugins.GogiWindowPosition;
import com.opera.plugins.OperaPluginManager;
import com.opera.plugins.OperaPluginSurfacesGroup;
import com.opera.plugins.PluginState;

import engine.RecordingMediaEventSink;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingMediaEventSink.class)
public class EmbeddedPlayerTest {
	@Test
	public void engineEmbedsAVideoPlacesItPlaysItAndReleasesIt() {
		DrarinoActivity app = AppHost.start(new Intent(Intent.ACTION_MAIN)).get();
		String url = "http://127.0.0.1/inline.mp4";
		// 30000 ms of media is registered for the URL, so the player can prepare and the later
		// seek to 20000 is in range.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(30000, 0));
		EmbeddedMultimediaPlayer service = Robolectric.buildService(EmbeddedMultimediaPlayer.class).create().get();
		// Binding to the service's component returns this in-process binder, and the connection is
		// kept on unbind so it can be counted at the end.
		shadowOf(app.getApplication()).setUnbindServiceCallsOnServiceDisconnected(false);
		shadowOf(app.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(app, EmbeddedMultimediaPlayer.class), service.onBind(new Intent()));

		// 11 is the player id for every later call, and 3 the window id that findPlugin pairs with
		// it.
		assertTrue(DeviceNatives.initMediaPlayerWithFlags(true, url, "sid=1", 11, 3));
		AppHost.idle(100);
		ManagedMediaPlayer player = (ManagedMediaPlayer) EmbeddedMultimediaPlayer.players.get(11);

		// Reference width 400: x 40 and width 200 become 10 and 50, each value*100/400.
		DeviceNatives.configureMultimediaPlayer(11, 40, 20, 200, 100, 400);
		OperaPluginManager plugins = OperaPluginManager.getInstance(null);
		PluginState plugin = plugins.findPlugin(11, 3);
		assertEquals(10, plugin.positionX);
		assertEquals(50, plugin.requestedWidth);
		GogiWindowPosition position = new GogiWindowPosition();
		position.windowId = 3;
		position.zoom = 3200;
		// With zoom 3200 the requested 50 becomes an overlay 100 wide, placed in the surfaces
		// group.
		plugins.updateWindowPosition(position);
		AppHost.idle(100);
		assertSame(OperaPluginSurfacesGroup.getInstance(), player.overlay.getParent());
		assertEquals(100, player.overlay.getLayoutParams().width);

		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(player.overlay).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			// The fake holder does not raise its callbacks by itself, so surfaceCreated is called
			// here to give the player its surface.
			callback.surfaceCreated(holder);
		}
		// Polls up to 100 times in 10 ms steps until preparation finishes.
		for (int i = 0; i < 100 && !player.isReady(); i++) {
			AppHost.idle(10);
		}
		DeviceNatives.setAudioState(11);
		AppHost.idle(100);
		assertTrue(player.isPlaying());
		// Polls up to 4 s for the first engine event, which must be a 1003 event for player 11,
		// whatever its value.
		for (int i = 0; i < 400 && RecordingMediaEventSink.events.isEmpty(); i++) {
			AppHost.idle(10);
		}
		assertTrue(RecordingMediaEventSink.events.get(0).startsWith("11:1003:"));

		DeviceNatives.setPlayerFlags(11, 20000);
		AppHost.idle(10);
		int played = player.getCurrentPosition();
		// The position may run up to 100 ms past the seek target while the looper idles.
		assertTrue(played + " after a seek to 20000", played >= 20000 && played < 20100);
		DeviceNatives.clearAudioState(11);
		AppHost.idle(10);
		assertTrue(player.isPaused());
		assertFalse(player.isPlaying());

		// setMediaMode ends player 11: its plugin entry goes, the player map empties and the
		// service connection is unbound once.
		DeviceNatives.setMediaMode(11);
		AppHost.idle(100);
		assertNull(plugins.findPlugin(11, 3));
		assertTrue(EmbeddedMultimediaPlayer.players.isEmpty());
		assertEquals(1, shadowOf(app.getApplication()).getUnboundServiceConnections().size());
	}

	@Test
	public void aClientThatUnbindsLeavesNoPlayerBehind() throws Exception {
		AppHost.start(new Intent(Intent.ACTION_MAIN));
		EmbeddedMultimediaPlayer service = Robolectric.buildService(EmbeddedMultimediaPlayer.class).create().get();
		// Message 201 with arg1 12 and a URL creates player 12; replyTo gives the service a
		// messenger for its replies.
		Message create = Message.obtain(null, 201, 12, 0);
		create.replyTo = new Messenger(new Handler(Looper.getMainLooper()));
		create.getData().putString("URL", "http://127.0.0.1/song.mp3");
		new Messenger(service.onBind(new Intent())).send(create);
		AppHost.idle(100);
		ManagedMediaPlayer player = (ManagedMediaPlayer) EmbeddedMultimediaPlayer.players.get(12);

		service.onUnbind(new Intent());
		assertTrue(EmbeddedMultimediaPlayer.players.isEmpty());
		// Unbinding clears the map, and the player's shadow is at END, so it was released, not
		// just dropped.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
	}
}
