/*
 * Turns ScaleGestureDetector callbacks into calls on the owning PinchZoomHandler's tracker,
 * truncating span, focus and event time to ints.
 */
package com.opera.bream;

import android.view.ScaleGestureDetector;

final class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener
{
    final PinchZoomHandler owner;

    ScaleListener(PinchZoomHandler handler)
    {
        owner = handler;
    }

    @Override
    public final boolean onScale(ScaleGestureDetector detector)
    {
        int span = (int)detector.getCurrentSpan();
        int timestamp = (int)detector.getEventTime();

        // The first scale callback of a gesture starts the tracker at the focus point and current
        // span, then passes the same span to move; later callbacks only move.
        if(!owner.tracker.isActive())
        {
            int focusX = (int)detector.getFocusX();
            int focusY = (int)detector.getFocusY();

            owner.tracker.start(focusX, focusY, span, timestamp);
        }
        // The detector uses this return to decide whether to measure its next scale factor from
        // this step.
        return owner.tracker.move(span, timestamp);
    }

    @Override
    public final void onScaleEnd(ScaleGestureDetector detector)
    {
        int span = (int)detector.getCurrentSpan();
        int timestamp = (int)detector.getEventTime();
        // The span and time at the end of the gesture close the tracker.
        owner.tracker.end(span, timestamp);
    }
}
