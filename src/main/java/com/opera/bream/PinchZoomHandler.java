/*
 * A TouchHandler that feeds every touch event to a ScaleGestureDetector, whose ScaleListener
 * drives the inherited tracker. tick replaces the detector while the tracker is active and then
 * runs the base tick.
 */
package com.opera.bream;

import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.opera.common.AppHelper;

final class PinchZoomHandler extends TouchHandler
{
    private ScaleGestureDetector detector = null;
    private ScaleListener listener = null;

    PinchZoomHandler()
    {
        listener = new ScaleListener(this);
        detector = new ScaleGestureDetector(AppHelper.getRootView().getContext(), listener);
    }

    @Override
    public final boolean handleTouch(MotionEvent event)
    {
        return detector.onTouchEvent(event);
    }

    @Override
    public final void tick() 
    {
        if(tracker.isActive())
        {
            detector = new ScaleGestureDetector(AppHelper.getRootView().getContext(), listener);
        }
        super.tick();
    }
}
