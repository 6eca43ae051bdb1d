package com.opera.bream;

import com.opera.core.LoadCallback;

/**
 * When a load completes, refreshes the current BreamRuntime session.
 */
public final class BreamTickListener
    implements LoadCallback
{
    public BreamTickListener()
    {
    }

    @Override
    public final void onLoaded()
    {
        Session currentSession = BreamRuntime.getInstance().getSession();
        currentSession.update();
    }
}
