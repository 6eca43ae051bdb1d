package com.opera.bream;

import android.app.Activity;

import com.opera.common.AppHelper;

/**
 * Posted at the end of GogiThread shutdown; finishes the current activity.
 */
final class FinishRunnable
    implements Runnable
{
    final GogiThread owner;

    FinishRunnable(GogiThread thread)
    {
        owner = thread;
    }

    @Override
    public final void run()
    {
        Activity activity = AppHelper.getActivity();
        activity.finish();
    }
}
