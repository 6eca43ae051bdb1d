package com.opera.bream;

import com.opera.bream.jni.LockBridge;
import com.opera.common.net.poll.Poller;

/**
 * Forwards the poll thread's create, handle, poll and close hooks to LockBridge. BreamManager's
 * poll thread uses these.
 */
final class ThreadSyncCallbacks
    implements Poller
{
    final BreamManager manager;

    ThreadSyncCallbacks(BreamManager manager)
    {
        this.manager = manager;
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
}
