/*
 * Runnable that asks the media service to create a player, sending message 201 with the player id
 * and flags plus a bundle holding the video flag, URL and cookies. It sends the same request as
 * MediaServiceConnection.onServiceConnected, but through the existing VideoBridge.serviceBinder,
 * and does nothing while that binder is null.
 */
package com.opera.core;

import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.opera.common.AppHelper;
import com.opera.common.logging.LogCategory;
import com.opera.common.logging.LogLevel;

final class DelayedInitTask implements Runnable {
	final int playerId;
	final int playerFlags;
	final boolean isVideo;
	final String url;
	final String cookies;

	DelayedInitTask(int playerId, int playerFlags, boolean video, String url, String cookies) {
		this.playerId = playerId;
		this.playerFlags = playerFlags;
		this.isVideo = video;
		this.url = url;
		this.cookies = cookies;
	}

	@Override
	public final void run() {
		if (VideoBridge.serviceBinder != null) {
			Messenger messenger = new Messenger(VideoBridge.serviceBinder);
			try {
				Message msg = Message.obtain(null, 201, playerId, playerFlags);
				// Replies from the service go to VideoBridge.replyMessenger, which InitPlayerTask
				// creates.
				msg.replyTo = VideoBridge.replyMessenger;

				Bundle data = new Bundle();
				// Lets the bundle be unparceled with the application's class loader.
				data.setClassLoader(AppHelper.getActivity().getClass().getClassLoader());
				data.putBoolean("IS_VIDEO", isVideo);
				data.putString("URL", url);
				data.putString("COOKIES", cookies);
				msg.setData(data);
				messenger.send(msg);
			}
			catch (RemoteException e) {
				// A failed send is only logged; unlike DelayedMessage, no media event is raised.
				LogCategory.MULTIMEDIA.log(LogLevel.ERROR, "initEmbeddedMediaPlayer: Exception (at sending delayed msg): " + e);
			}
		}
	}
}
