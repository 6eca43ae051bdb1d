package com.opera.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for position and release commands sent to {@link VideoPlayer}
 */
final class PlaybackControlReceiver extends BroadcastReceiver {

    final VideoPlayer player;

    /**
     * Stores {@code VideoPlayer} to access data and methods
     */
    PlaybackControlReceiver(VideoPlayer player) {
        this.player = player;
    }

    /**
     * Called automatically when a broadcast is caught
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        // Commands without a player id match only a player whose own id is also 0, since both
        // default to 0.
        String intentAction = intent.getAction();

        // Abort if there is no video view
        if (player.videoView == null)
            return;

        // Abort if it's not for us
        if (intent.getIntExtra("AndroidMediaPlayer", 0) != player.playerId)
            return;

        // Handle updated position
        if (intentAction.equals("com.opera.core.VideoPlayer.position")) {
            // A missing position seeks to 0. Playback starts even if the player was paused.
            int position = intent.getIntExtra("position", 0);
            player.videoView.seekTo(position);
            player.videoView.start();
        }

        // Handle order to release
        else if (intentAction.equals("com.opera.core.VideoPlayer.release")) {
            // finish broadcasts the final statuses and ends the process.
            player.finish();
        }
    }

}
