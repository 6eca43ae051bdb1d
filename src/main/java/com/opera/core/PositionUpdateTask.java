/*
 * Timer task that asks the stored service to send time updates on each run; it runs on the Timer's
 * thread and does nothing when the service is null.
 */
package com.opera.core;

import java.util.TimerTask;

final class PositionUpdateTask extends TimerTask
{
    private EmbeddedMultimediaPlayer target;
    final EmbeddedMultimediaPlayer player;

    public PositionUpdateTask(EmbeddedMultimediaPlayer outer, EmbeddedMultimediaPlayer service)
    {
        super();
        player = outer;
        target = service;
    }

    @Override
    public final void run()
    {
        if(target != null)
            target.sendTimeUpdates();
    }
}
