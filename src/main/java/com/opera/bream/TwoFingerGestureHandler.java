/*
 * Recognises a two-finger pinch from raw MotionEvents and reports it to the inherited tracker. The
 * first two-finger event records the midpoint and span; the next one starts the tracker with those
 * saved values; later events move it; a lifted finger ends it. tick or ACTION_CANCEL discards a
 * gesture that has been recorded but not yet started.
 */
package com.opera.bream;

import android.view.MotionEvent;

final class TwoFingerGestureHandler extends TouchHandler
{
    /**
     * These starting values are always replaced before start can read them.
     */
    private int focusX = -100;
    private int focusY = -100;
    private int startSpan = -100;
    /**
     * True between recording the start values and handing them to tracker.start.
     */
    private boolean tracking = false;

    @Override
    public final boolean handleTouch(MotionEvent event)
    {
        // Cancel only clears a recorded start; a tracker that has already started is not ended
        // here.
        if(event.getAction() == MotionEvent.ACTION_CANCEL)
        {
            tracking = false;
            return true;
        }
        int nFingers = event.getPointerCount();
        // Masking strips the pointer index bits, so ACTION_POINTER_UP matches whichever finger
        // lifts.
        int maskedAction = event.getAction() & MotionEvent.ACTION_MASK;

        // Events with any other pointer count return true without touching the tracker.
        if (nFingers == 2)
            {
                float x0 = event.getX(0);
                float y0 = event.getY(0);
                float x1 = event.getX(1);
                float y1 = event.getY(1);
                float x = x1 - x0;
                float y = y1 - y0;
                // The span is the distance between the fingers, rounded to the nearest int: points
                // (0,0) and (30,40) give sqrt(900+1600) = 50.
                int curSpan = (int)(Math.sqrt(x * x + y * y) + 0.5D);
                int timestamp = (int)event.getEventTime();

                // end is called even when start never ran, for example when a finger lifts on the
                // event right after the one that was recorded.
                if(maskedAction == MotionEvent.ACTION_UP || maskedAction == MotionEvent.ACTION_POINTER_UP)
                {
                    tracking = false;
                    tracker.end(curSpan, timestamp);
                } else
                if(!tracker.isActive() && !tracking)
                {
                    // Rounded by adding 0.5 before truncation: x0=10 and x1=21 give 15.5 + 0.5 =
                    // 16.
                    focusX = (int)((x0 + x1) / 2.0F + 0.5F);
                    focusY = (int)((y0 + y1) / 2.0F + 0.5F);
                    startSpan = curSpan;
                    tracking = true;
                } else
                if(tracking)
                {
                    tracking = false;
                    // start gets the saved midpoint and first span with this event's timestamp;
                    // this event's span is not passed to move.
                    return tracker.start(focusX, focusY, startSpan, timestamp);
                } else
                {
                    return tracker.move(curSpan, timestamp);
                }
            }
        return true;
    }

    @Override
    public final void tick()
    {
        // A recorded start is discarded at each tick, so the next two-finger event records afresh.
        tracking = false;
    }
}
