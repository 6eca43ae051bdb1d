package com.opera.bream;

import android.view.MotionEvent;

import java.util.Date;

abstract class TouchHandler {

    protected final DragTracker tracker;

    TouchHandler() {
        tracker = new DragTracker();
    }

    abstract boolean handleTouch(MotionEvent event);

    /**
     * The time is epoch milliseconds cast to int, so only the low 32 bits remain.
     */
    void tick() {
        tracker.end(tracker.getLastY(), (int) (new Date()).getTime());
    }
}
