package com.opera.core;

import java.util.TimerTask;

final class PositionUpdateTask extends TimerTask
{
    private EmbeddedMultimediaPlayer target;
    final EmbeddedMultimediaPlayer player;

    public PositionUpdateTask(EmbeddedMultimediaPlayer outer, EmbeddedMultimediaPlayer embeddedmultimediaplayer)
    {
        super();
        player = outer;
        target = embeddedmultimediaplayer;
    }

    @Override
    public final void run()
    {
        // Runs on the Timer thread, not the handler thread.
        if(target != null)
            target.sendTimeUpdates();
    }
}
