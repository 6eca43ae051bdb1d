/*
 * Broadcast receiver, registered by VideoPlaybackTask, that turns status broadcasts into media
 * events for the player id in the "AndroidMediaPlayer" extra and unregisters itself on reason 103.
 */
package com.opera.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.opera.common.logging.LogCategory;
import com.opera.common.logging.LogLevel;
import com.opera.core.bridge.MediaEventSink;

final class MediaStatusReceiver extends BroadcastReceiver {
	/**
	 * Lets reason 103 unregister only while registration is still in place.
	 */
	private volatile boolean registered;
	final VideoPlaybackTask task;

	MediaStatusReceiver(VideoPlaybackTask task) {
		this.task = task;
	}

	public final synchronized void setRegistered(boolean registered) {
		this.registered = registered;
	}
	
	@Override
	public final synchronized void onReceive(Context context, Intent intent) {
		// Reasons map like the service replies in ResponseHandler: 100 to 1006 (as 303), 101 to
		// 1001 with 0 (as 304), 102 to 1001 with 1 (as 305); a missing reason reads as 0 and is
		// ignored.
		switch (intent.getIntExtra("reason", 0)) {
		case 100:
			MediaEventSink.onMediaEvent(intent.getIntExtra("AndroidMediaPlayer",
					0), 1006, 0);
			break;
		case 101:
			MediaEventSink.onMediaEvent(intent.getIntExtra(
					"AndroidMediaPlayer", 0), 1001, 0);
			break;
		case 102:
			MediaEventSink.onMediaEvent(intent.getIntExtra(
					"AndroidMediaPlayer", 0), 1001, 1);
			break;
		case 103:
			try {
				if (registered) {
					context.unregisterReceiver(this);
				}
				registered = false;
			} catch (SecurityException e) {
				LogCategory.MULTIMEDIA.log(LogLevel.ERROR, "OpMediaReceiver: Exception: "
						+ e);
			}
		default:
			break;
		}
	}
}
