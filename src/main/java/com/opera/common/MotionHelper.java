/*
 * getAxisValue(axis) reads the first pointer's current value and ignores historical samples.
 */
package com.opera.common;

import android.view.MotionEvent;

/**
 * Axis values of a motion event (API 12 and later; callers check the level).
 */
public final class MotionHelper {
	public static float getAxis(MotionEvent event, int axis) {
		return event.getAxisValue(axis);
	}
}
