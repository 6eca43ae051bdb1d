package com.opera.bream;

import com.opera.common.threads.poll.PollCallbacks;
import com.opera.core.bridge.LockNatives;

/**
 * Same poll hooks as ThreadSyncCallbacks, but forwarded to LockNatives for GogiThread's poll
 * thread.
 */
final class GogiCallbacks implements PollCallbacks
{
    GogiCallbacks(GogiThread gogithread)
    {
        owner = gogithread;
    }

    @Override
    public final void wake()
    {
        LockNatives.b();
    }

    @Override
    public final boolean isPending()
    {
        return LockNatives.a();
    }

    @Override
    public final void sleep(long delay)
    {
        LockNatives.a(delay);
    }

    @Override
    public final long getTimeout()
    {
        return LockNatives.c();
    }

    final GogiThread owner;
}
