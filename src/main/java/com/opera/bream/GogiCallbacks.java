/*
 * Holds only the GogiThread it was created for; each hook is a single static LockBridge call, so
 * all behaviour lives in LockBridge.
 */
package com.opera.bream;

import com.opera.common.net.poll.Poller;
import com.opera.bream.jni.LockBridge;

/**
 * Same poll hooks as ThreadSyncCallbacks, but forwarded to LockBridge for GogiThread's poll
 * thread.
 */
final class GogiCallbacks implements Poller
{
    GogiCallbacks(GogiThread thread)
    {
        owner = thread;
    }

    @Override
    public final void poll()
    {
        LockBridge.b();
    }

    @Override
    public final boolean create()
    {
        return LockBridge.a();
    }

    @Override
    public final void close(long handle)
    {
        LockBridge.a(handle);
    }

    @Override
    public final long getHandle()
    {
        return LockBridge.c();
    }

    /**
     * Set from the GogiThread that passes this object to startPolling in registerThread.
     */
    final GogiThread owner;
}
