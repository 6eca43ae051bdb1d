/*
 * One-shot flag: await blocks until signal is called or the timeout passes, and returns at once if
 * already signaled; an interrupt ends the wait silently.
 */
package com.opera.common;

public final class Signal
{
    private boolean signaled = false;

    public final synchronized void signal()
    {
        signaled = true;
        this.notifyAll();
    }

    public final synchronized void await(int timeoutMs)
    {
        if (!signaled)
            try
            {
                this.wait(timeoutMs);
            }
            catch (InterruptedException e)
            {
            }
    }
}
