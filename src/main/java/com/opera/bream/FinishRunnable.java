/*
 * Posted to the main handler as the last step of GogiThread's shutdown; it finishes the current
 * activity there.
 */
package com.opera.bream;

import com.opera.common.AppHelper;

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
        AppHelper.getActivity().finish();
    }
}
