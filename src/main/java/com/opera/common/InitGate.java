package com.opera.common;

import java.util.ArrayList;
import java.util.Iterator;

/** Lets code wait for initialization stages.
 *  runWhenReady runs a task once its stage is ready;
 *  if the stage is already ready, the task is run right away.
 * **/
public final class InitGate {
    
    /**
     * One lock guards the done flag and the callback list of every stage passed to this gate.
     */
    private Object lock = new Object();
    
    public InitGate() {
       
    }
    
    /*
     * Runs r on the UI thread once the stage is ready; until then it is queued.
     */
    public final void runWhenReady(final Runnable r, final InitStage stageObj) {
        // The task runs after the lock is released, so it may call back into the gate.
        boolean run = false;
        synchronized (lock) {
            // Tasks for a ready stage always run on the UI thread: directly when already there,
            // otherwise posted.
            if (stageObj.done) {
                if (AppHelper.isMainThread()) {
                    run = true;
                } else {
                    AppHelper.postToUi(r); 
                }
            } else {
                if (null == stageObj.callbacks) {
                    stageObj.callbacks = new ArrayList();
                }
                // Queued tasks later run in the order they were added.
                stageObj.callbacks.add(r);
            }
        }
        if (run) {
            r.run();
        }
    }
    
    /**
     * Opens the latch for awaitReady waiters, then runs the queued callbacks on the UI thread,
     * either directly or through InitCallbackRunner.
     */
    public final void markReady(final InitStage stageObj) {
        boolean run = false;
        synchronized (lock) {
            stageObj.done = true;
            stageObj.latch.countDown();
            if (AppHelper.isMainThread()) {
                run = true;
            } else {
                AppHelper.postToUi(new InitCallbackRunner(this, stageObj)); 
            }
        }
        if (run) {
            runCallbacks(stageObj);
        }
        
    }
    
    public static boolean isReady(final InitStage stageObj) {
        return stageObj.done;
    }
    
    /**
     * Returns early if interrupted; isReady tells whether the stage is actually done.
     */
    public static void awaitReady(final InitStage stageObj) {
        try {  
            stageObj.latch.await();
        } catch (InterruptedException ie) {}
    }
    
    
    /**
     * Package-private so that InitCallbackRunner can call it. It is always called outside the
     * lock.
     */
    static void runCallbacks(final InitStage stageObj) {
        if (null != stageObj.callbacks) {
            final Iterator it = stageObj.callbacks.iterator();
            while (it.hasNext()) {
               final Runnable r = (Runnable) it.next();
               r.run();
            }
        }
    }
}
