/*
 * Runnable that InitGate.markReady posts to the UI thread when it is called from another thread,
 * so the stage's queued callbacks run there.
 */
package com.opera.common;

final class InitCallbackRunner implements Runnable {
    final InitGate ig;
    final InitStage stageObj;
    
    InitCallbackRunner(final InitGate ig, final InitStage stageObj) {
        this.ig = ig;
        this.stageObj = stageObj;
        
    }
    
    @Override
    public final void run() {
       InitGate.runCallbacks(stageObj);
    }
}
