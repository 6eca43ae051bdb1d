/*
 * Runnable that binds the activity to EmbeddedMultimediaPlayer, creating the service if needed,
 * with VideoBridge.serviceConnection as the callback and the URL as intent data.
 */
package com.opera.core;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Messenger;

import com.opera.common.AppHelper;
import com.opera.common.logging.LogCategory;
import com.opera.common.logging.LogLevel;

final class InitPlayerTask implements Runnable {
	final String url;

	InitPlayerTask(String url) {
		this.url = url;
	}

	@Override
	public final void run() {
		// Created once and reused by later bindings, so replies for all players reach one
		// ResponseHandler.
		if (VideoBridge.replyMessenger == null) {
			VideoBridge.replyMessenger = new Messenger(new ResponseHandler());
		}

		try {
			AppHelper.getActivity().bindService(new Intent(Intent.ACTION_VIEW, Uri.parse(url), AppHelper.getActivity(), EmbeddedMultimediaPlayer.class), VideoBridge.serviceConnection, Context.BIND_AUTO_CREATE);
		}
		catch (SecurityException e) {
			// A refused bind is only logged, and no connection callback follows.
			LogCategory.MULTIMEDIA.log(LogLevel.ERROR, "initEmbeddedMediaPlayer: Exception (at bindService): " + e);
		}
	}

}
