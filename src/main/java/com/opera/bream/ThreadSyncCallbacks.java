package com.opera.bream;

import com.opera.bream.jni.LockBridge;
import com.opera.common.threads.poll.PollCallbacks;

/**
 * Forwards the poll thread's wake, pending, sleep and timeout hooks to LockBridge. BreamManager's
 * poll thread uses these.
 */
final class ThreadSyncCallbacks
    implements PollCallbacks
{
    final BreamManager manager;

    ThreadSyncCallbacks(BreamManager manager)
    {
        this.manager = manager;
    }

    @Override
    public final void wake()
    {
        LockBridge.b();
    }

    @Override
    public final boolean isPending()
    {
        return LockBridge.a();
    }

    @Override
    public final void sleep(long delay)
    {
        LockBridge.a(delay);
    }

    @Override
    public final long getTimeout()
    {
        return LockBridge.c();
    }
}
