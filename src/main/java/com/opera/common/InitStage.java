/*
 * Initialization stages, where each constant carries its own readiness flag, latch and callback
 * list that InitGate reads and updates.
 */
package com.opera.common;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

// points in the initialization sequence.
public enum InitStage {
    
    ACTIVITY_CREATED,
    PRE_INIT_FINISHED,
    NATIVE_LIBS_LOADED,
    NATIVE_APP_INITED,
    LOGS_INITED,
    BREAM_STARTED,
    SPLASH_CLOSED,
    STOCK_UA_INITED,
    CAMERA_PREVIEW_SURFACE_ATTACHED_IF_NEEDED,
    AFTER_SPLASH_FINISHED,
    GOGI_INITIALIZED;
    
    protected boolean done;
    /**
     * The count is one, so a single markReady call releases every awaitReady caller.
     */
    protected CountDownLatch latch = new CountDownLatch(1);
    protected ArrayList callbacks = null;
}
