/*
 * Probes a media URL on its own thread after a delay shared through VideoBridge.delay, then stores
 * in playable whether the player could be prepared.
 */
package com.opera.core;

import com.opera.common.logging.LogCategory;
import com.opera.common.logging.LogLevel;

final class DelayedMediaCheck implements Runnable {
    boolean playable;
    int playerId;
    String url;
    String cookies;

    DelayedMediaCheck(int playerId, String url, String cookies) {
        this.playerId = playerId;
        this.url = url;
        this.cookies = cookies;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(VideoBridge.delay);
        } catch (InterruptedException ex) {
              LogCategory.MULTIMEDIA.log(LogLevel.INFO, "RunnableMediaChecker: Exception: " + ex);
        } finally {
            // The delay drops by 300 ms once this check has waited, even if interrupted,
            // offsetting the 300 checkAndPlay adds per thread; the guard keeps it from going
            // negative.
            if (VideoBridge.delay >= 300) {
                VideoBridge.delay -= 300;
            }
        }

        playable = VideoBridge.probeMediaPlayer(url, cookies, playerId);
    }
}
