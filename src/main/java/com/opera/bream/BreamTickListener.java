package com.opera.bream;

import com.opera.core.LoadCallback;

/**
 * When a load completes, wakes the current BreamRuntime session.
 */
public final class BreamTickListener
    implements LoadCallback
{
    public BreamTickListener()
    {
    }

    @Override
    public final void onReady()
    {
        BreamRuntime.getInstance().getSession().signal();
    }
}
