/*
 * Bound service that owns the ManagedMediaPlayer instances, keyed by integer player id in a static
 * map, and reports their state to one client Messenger as Message codes: 303 end of stream, 304
 * and 305 errors, 307 position, and 308 and 309 video width and height. Every method that walks
 * the players map synchronizes on the map itself. Messages are dropped while no client Messenger
 * is set.
 */
package com.opera.core;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.telephony.PhoneStateListener;
import android.view.MotionEvent;

import com.opera.common.logging.LogCategory;
import com.opera.common.logging.LogLevel;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;

/**
 * Service that plays media using MediaPlayer and reports information back to the bound client.
 */

public class EmbeddedMultimediaPlayer extends Service implements MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener {

	/**
	 * Raw maps: players maps an Integer id to a ManagedMediaPlayer, and playerRects keeps layouts
	 * set for ids that have no player in players yet.
	 */
	static HashMap players = new HashMap();
	static HashMap playerRects = new HashMap();
	/**
	 * Reply target for every sendMessage call; while it is null, messages are silently dropped.
	 */
	Messenger clientMessenger = null;

	/**
	 * onBind returns this messenger's binder, so clients reach the service only through
	 * PlayerHandler.
	 */
	private final Messenger serviceMessenger = new Messenger(new PlayerHandler(this, this));

	Timer timeupdateTimer;
	PositionUpdateTask timeUpdateTask = null;
	// Call state listener, registered while any player exists
	PhoneStateListener callStateListener = null;

	static void notifyClient(EmbeddedMultimediaPlayer service, int what, int arg1) {
		service.sendMessage(what, arg1, 0);
	}

	// Stops every player and reports the end of stream for each of them
	static void stopAllPlayers(EmbeddedMultimediaPlayer service) {
		synchronized (players) {
			Iterator iter = players.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();
				((ManagedMediaPlayer) entry.getValue()).stop();
				// An arg2 of 0 tells the client the stream ended by stop; onCompletion sends 1
				// instead.
				service.sendMessage(303, ((Integer) entry.getKey()).intValue(), 0);
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return serviceMessenger.getBinder();
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// Players are released and dropped only while a client is attached; returning false means
		// onRebind is never called.
		synchronized (players) {
			// An unbind with no client attached leaves the players untouched.
			if (clientMessenger != null) {
				for (Object player : players.values()) {
					((ManagedMediaPlayer) player).release();
				}
				players.clear();
				clientMessenger = null;
			}
		}
		return false;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		sendMessage(303, findPlayerId(mp), 1);
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		ManagedMediaPlayer player = (ManagedMediaPlayer) mp;
		player.markReady();
		// A player paused before it became prepared is only marked ready; otherwise it resumes
		// from its saved position and starts.
		if (!player.isPaused()) {
			player.restoreSavedPosition();
			player.start();
		}
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		ManagedMediaPlayer player = (ManagedMediaPlayer) mp;
		// Width and height go out as two messages, 308 then 309, each carrying the plugin id in
		// arg1.
		sendMessage(308, player.getPluginId(), width);
		sendMessage(309, player.getPluginId(), height);
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		int id = findPlayerId(mp);
		// A player missing from the map (id 0) reports nothing; returning true in both cases marks
		// the error handled, so MediaPlayer does not call onCompletion.
		if (id > 0) {
			switch (what) {
			case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
				sendMessage(305, id, 0);
				break;
			default:
				sendMessage(304, id, 0);
				break;
			}
		}
		return true;
	}

	final ManagedMediaPlayer createPlayer(boolean isVideo, String url, String cookies, int id, int flags) {
		return new ManagedMediaPlayer(this, this, isVideo, url, cookies, id, flags);
	}

	/**
	 * Compares by identity and returns 0 when mp isn't in the map.
	 */
	private static int findPlayerId(MediaPlayer mp) {
		synchronized (players) {
			for (Iterator iter = players.entrySet().iterator(); iter.hasNext();) {
				Map.Entry entry = (Map.Entry) iter.next();
				if (entry.getValue() == mp) {
					return (Integer) entry.getKey();
				}
			}
		}
		return 0;
	}

	public static void setPlayerRect(int id, int x, int y, int width, int height, int ref) {
		if (ref > 0) {
			ManagedMediaPlayer player = (ManagedMediaPlayer) players.get(id);
			// Coordinates become percentages of ref by integer division: x=50 with ref=200 gives
			// 25. A ref of 0 or less is ignored, so nothing divides by zero.
			PluginLayout rect = new PluginLayout(100 * x / ref, 100 * y / ref, 100 * width / ref, 100 * height / ref);
			if (null != player) {
				player.bindLayout(rect);
			}
			else {
				playerRects.put(id, rect);
			}
		}
	}

	public static boolean dispatchTouchEvent(MotionEvent e) {
		synchronized (players) {
			Iterator iter = players.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();
				((ManagedMediaPlayer) entry.getValue()).handleTouch(e);
			}
		}
		// Every player sees the event; returning false leaves it unconsumed.
		return false;
	}

	final void sendMessage(int what, int arg1, int arg2) {
		if (clientMessenger != null)
			try {
				// A RemoteException drops this message but keeps clientMessenger set.
				clientMessenger.send(Message.obtain(null, what, arg1, arg2));
			}
			catch (RemoteException e) {
				return;
			}
	}

	public final void sendTimeUpdates() {
		synchronized (players) {
			Iterator iter = players.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();
				try {
					// Only playing players report, with the position in milliseconds in arg2; an
					// IllegalStateException from one player is logged and the loop goes on with
					// the rest.
					if (((ManagedMediaPlayer) entry.getValue()).isPlaying()) {
						sendMessage(307, ((Integer) entry.getKey()).intValue(),
								((ManagedMediaPlayer) entry.getValue()).getCurrentPosition());
					}
				}
				catch (IllegalStateException e) {
					LogCategory.MULTIMEDIA.log(LogLevel.ERROR, "onTimeupdate: Exception: " + e);
				}
			}
		}
	}

}
