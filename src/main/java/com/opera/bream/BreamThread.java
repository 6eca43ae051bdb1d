/*
 * A base for worker threads that call doWork in a loop and then wait for the number of
 * milliseconds it returned. signal can cut that wait short. The stop, resume and suspend overrides
 * run the base behaviour first and then the matching subclass hook, all under the object's
 * monitor. notified and waiting are shared between the loop and signal, so a signal sent before
 * the wait begins is not lost.
 */
package com.opera.bream;

import com.opera.common.OperaThread;
import com.opera.common.ThreadRegistry;

public abstract class BreamThread extends OperaThread
{

    public BreamThread(String name, ThreadRegistry registry)
    {
        super(name, registry);
        notified = false;
        waiting = false;
    }

    @Override
    public final synchronized void stopThread()
    {
        super.stopThread();
        onStop();
    }

    @Override
    public final synchronized void resumeThread()
    {
        super.resumeThread();
        onResume();
    }

    @Override
    public final synchronized void suspendThread()
    {
        super.suspendThread();
        onPause();
    }

    @Override
    protected final void runWork()
    {
        do
        {
            // stopRequested is checked both before and after doWork, so a stop requested during
            // work skips the wait.
            if(stopRequested)
                break;
            // Cleared before doWork, so only signals sent during or after this pass shorten the
            // coming wait.
            notified = false;
            int delay = doWork();
            if(stopRequested)
                break;
            // The thread waits only when waitWhileSuspended returns false and the delay is
            // positive. A delay of 0 or less loops straight back to doWork.
            if(!waitWhileSuspended() && delay > 0 && !stopRequested)
                waitFor(delay);
        } while(true);
    }

    private synchronized void waitFor(int delay)
    {
        // notified is tested under the same monitor that signal takes, which closes the gap
        // between the end of doWork and the start of the wait.
        if(!notified)
        {
            waiting = true;
            try
            {
                wait(delay);
            }
            catch(InterruptedException ex) { }
            waiting = false;
        }
    }

    // Wakes a waiting worker, or makes its next wait return at once.
    public final synchronized void signal()
    {
        if(waiting)
            notifyAll();
        else
            notified = true;
    }

    protected abstract void onStop();

    protected abstract void onResume();

    protected abstract void onPause();

    protected abstract int doWork();

    private volatile boolean notified;
    private volatile boolean waiting;
}
