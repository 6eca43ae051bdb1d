package com.opera.bream;

import android.os.SystemClock;
import android.view.MotionEvent;

abstract class TouchHandler {

    protected final DragTracker tracker;

    TouchHandler() {
        tracker = new DragTracker();
    }

    abstract boolean handleTouch(MotionEvent event);

    /**
     * The time is uptime milliseconds cast to int, the clock of the touch events' own times.
     */
    void tick() {
        tracker.end(tracker.getLastY(), (int) SystemClock.uptimeMillis());
    }
}
