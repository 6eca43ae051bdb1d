/*
 * Runnable that stops the stored Looper when run, so the thread running that message loop can
 * leave it.
 */
package com.opera.common;

import android.os.Looper;

final class LooperQuitter implements Runnable
{
    final UserAgentThread owner;
    final Looper looper;

    LooperQuitter(UserAgentThread uaThread, Looper threadLooper)
    {
        owner = uaThread;
        looper = threadLooper;
    }

    @Override
    public final void run()
    {
        looper.quit();
    }
}
