/*
 * Runnable that launches the VideoPlayer activity for a URL, passing the player id, cookies and
 * start position as extras, after registering a MediaStatusReceiver for that player's status
 * broadcasts.
 */
package com.opera.core;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.opera.common.AppHelper;

/**
 * Starts the video player activity.
 *
 */
final class VideoPlaybackTask implements Runnable {
	final String url;
	final int playerId;
	final String cookies;
	final int position;

	VideoPlaybackTask(String url, int playerId, String cookies, int position) {
		this.url = url;
		this.playerId = playerId;
		this.cookies = cookies;
		this.position = position;
	}

	@Override
	public final void run() {
		MediaStatusReceiver receiver = new MediaStatusReceiver(this);

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.opera.core.VideoPlayer.status");
		// Registered before the launch, so broadcasts sent as soon as the activity starts are
		// received.
		AppHelper.getActivity().registerReceiver(receiver, intentFilter);
		receiver.setRegistered(true);

		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url), AppHelper.getActivity(), VideoPlayer.class);
		intent.putExtra("AndroidMediaPlayer", playerId);
		intent.putExtra("AndroidMPCookies", cookies);
		intent.putExtra("position", position);
		// On success the transition animations from PlayerResIds are applied; if the activity
		// can't start, the receiver is removed again, since no reason 103 broadcast would ever
		// unregister it.
		if (AppHelper.startActivitySafely(intent)) {
			AppHelper.overridePendingTransition(AppHelper.getActivity(), PlayerResIds.enterAnimId, PlayerResIds.exitAnimId);
		}
		else {
			AppHelper.getActivity().unregisterReceiver(receiver);
			receiver.setRegistered(false);
		}
	}
}
