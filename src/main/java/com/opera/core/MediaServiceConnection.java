/*
 * Binding callback for the media service. On connect it stores the binder in VideoBridge, watches
 * it for death and sends message 201 asking the service to create the player described by its
 * fields. On disconnect it unbinds and clears the shared binder and connection in VideoBridge, as
 * ServiceDeathRecipient does when the binder dies.
 */
package com.opera.core;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.opera.common.AppHelper;
import com.opera.common.logging.LogCategory;
import com.opera.common.logging.LogLevel;

final class MediaServiceConnection implements ServiceConnection {
	final int playerId;
	final int playerFlags;
	final boolean isVideo;
	final String url;
	final String cookies;

	private IBinder.DeathRecipient deathRecipient;

	MediaServiceConnection(int id, int playerFlags, boolean video, String url, String cookies) {
		this.playerId = id;
		this.playerFlags = playerFlags;
		this.isVideo = video;
		this.url = url;
		this.cookies = cookies;
	}

	@Override
	public final void onServiceConnected(ComponentName className, IBinder service) {
		// A null binder leaves any earlier VideoBridge.serviceBinder in place, and the request
		// below still goes to that one.
		if (service != null) {
			VideoBridge.serviceBinder = service;
			deathRecipient = new ServiceDeathRecipient(this);
			try {
				VideoBridge.serviceBinder.linkToDeath(deathRecipient, 0);
			}
			catch (RemoteException e) {
				// linkToDeath fails when the service is already dead; no death notice is kept
				// then.
				deathRecipient = null;
			}
		}

		if (VideoBridge.serviceBinder != null) {
			Messenger messenger = new Messenger(VideoBridge.serviceBinder);
			try {
				Message msg = Message.obtain(null, 201, playerId, playerFlags);
				// Same 201 request as DelayedInitTask: arg1 is the player id, arg2 the flags, and
				// replies go to VideoBridge.replyMessenger.
				msg.replyTo = VideoBridge.replyMessenger;

				Bundle data = new Bundle();
				data.setClassLoader(AppHelper.getActivity().getClass().getClassLoader());
				data.putBoolean("IS_VIDEO", isVideo);
				data.putString("URL", url);
				data.putString("COOKIES", cookies);
				msg.setData(data);
				messenger.send(msg);
			}
			catch (RemoteException e) {
				LogCategory.MULTIMEDIA.log(LogLevel.ERROR, "onServiceConnected: Exception (at sending msg): " + e);
			}
		}

	}

	@Override
	public final void onServiceDisconnected(ComponentName className) {
		try {
			// Unbinds explicitly; the IllegalArgumentException thrown for a connection that isn't
			// registered is ignored.
			AppHelper.getActivity().unbindService(VideoBridge.serviceConnection);
		}
		catch (IllegalArgumentException e) {
		}
		// With both cleared, DelayedInitTask and DelayedMessage do nothing until a new binding is
		// made.
		VideoBridge.serviceBinder = null;
		VideoBridge.serviceConnection = null;
	}
}
