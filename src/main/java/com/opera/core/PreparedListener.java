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
        MediaEventSink.sendEvent(this.playerId, 1002,
                mediaPlayer.getDuration());
        MediaEventSink.sendEvent(this.playerId, 1004,
                mediaPlayer.getVideoWidth());
        MediaEventSink.sendEvent(this.playerId, 1005,
                mediaPlayer.getVideoHeight());
        PlayerCommands.beginBatch();
        mediaPlayer.release();
    }
}
