package com.opera.core;

/**
 {@code Runnable} used to bring controller on screen a little bit later
 */
final class ShowControllerTask implements Runnable {

    final VideoPlayer player;

    /**
     * Caches owning {@code VideoPlayer} to access its controller
     */
    ShowControllerTask(VideoPlayer player) {
        this.player = player;
    }

    @Override
    public final void run() {
        if (player.mediaController != null) {
            player.mediaController.show();
        }
    }
}
