/*
 * Once a probed player is prepared, reports its duration, video width and video height to the
 * event sink as codes 1002, 1004 and 1005 for the stored player id. It then calls
 * PlayerCommands.beginBatch and releases the player.
 */
package com.opera.core;

import android.media.MediaPlayer;

import com.opera.core.bridge.MediaEventSink;

final class PreparedListener implements MediaPlayer.OnPreparedListener {
    final int playerId;

    PreparedListener(int playerId) {
        this.playerId = playerId;
    }

    @Override
    public final void onPrepared(MediaPlayer mediaPlayer) {
        MediaEventSink.onMediaEvent(this.playerId, 1002,
                mediaPlayer.getDuration());
        MediaEventSink.onMediaEvent(this.playerId, 1004,
                mediaPlayer.getVideoWidth());
        MediaEventSink.onMediaEvent(this.playerId, 1005,
                mediaPlayer.getVideoHeight());
        PlayerCommands.beginBatch();
        mediaPlayer.release();
    }
}
