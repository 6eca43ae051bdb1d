/*
 * Keeps a process-wide set of components and lets startAll and stopAll call onStart or onStop on
 * each one. The set's lock is held while these calls run, so register and unregister wait until
 * they finish. A component registered twice is held once, and the call order across components is
 * not fixed because the set is a HashSet.
 */
package com.opera.core;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public abstract class LifecycleComponent
{
    private static Set listeners = new HashSet();

    protected static void register(LifecycleComponent component)
    {
        synchronized(listeners)
        {
            listeners.add(component);
        }
    }

    protected static void unregister(LifecycleComponent component)
    {
        synchronized(listeners)
        {
            listeners.remove(component);
        }
    }

    public static void startAll()
    {
        synchronized(listeners)
        {
            for(Iterator iterator = listeners.iterator(); iterator.hasNext(); ((LifecycleComponent)iterator.next()).onStart());
        }
    }

    public static void stopAll()
    {
        synchronized(listeners)
        {
            for(Iterator iterator = listeners.iterator(); iterator.hasNext(); ((LifecycleComponent)iterator.next()).onStop());
        }
    }

    public abstract void onStart();

    public abstract void onStop();
}
