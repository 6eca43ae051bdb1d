/*
 * The poll step run on BreamManager's handler. It clears the pending flag, asks the engine for the
 * next delay and reschedules itself. A return of -1 ends the chain until a new poll is scheduled.
 */
package com.opera.bream;

import com.opera.bream.jni.EngineBridge;

final class PollRunnable implements Runnable
{
    final BreamManager manager;

    PollRunnable(BreamManager manager)
    {
        this.manager = manager;
    }

    @Override
    public final void run()
    {
        if(!manager.paused)
        {
            synchronized(manager.lock)
            {
                manager.pollScheduled = false;
            }
            int delay = EngineBridge.f();
            if(delay > 0)
            {
                synchronized(manager.lock)
                {
                    // If no poll was requested during the engine call, copies already posted are
                    // dropped so only the delayed one below remains. A request made meanwhile
                    // keeps its immediate run.
                    if(!manager.pollScheduled)
                    {
                        manager.handler.removeCallbacks(manager.pollTask);
                    }
                }
            }
            // A return of 0 reposts at once, 16 reposts after 16 ms, and -1 posts nothing.
            if(delay != -1)
            {
                manager.schedulePollDelayed(delay);
            }
        }
    }
}
