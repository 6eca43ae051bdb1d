/*
 * Reports a media error for one player id to the event sink as code 1001 with value 1, then
 * releases the failing player.
 */
package com.opera.core;

import android.media.MediaPlayer;

import com.opera.core.bridge.MediaEventSink;

final class ErrorListener implements MediaPlayer.OnErrorListener {
    final int playerId;

    ErrorListener(int playerId) {
        this.playerId = playerId;
    }

    @Override
    public final boolean onError(MediaPlayer mediaPlayer, int errorType, int errorCode) {
        MediaEventSink.onMediaEvent(playerId, 1001, 1);
        mediaPlayer.release();
        // Returning true marks the error as handled.
        return true;
    }
}
