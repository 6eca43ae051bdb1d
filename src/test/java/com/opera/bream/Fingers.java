/*
 * Builds touchscreen MotionEvents with any number of fingers from a flat list of x,y pairs.
 * Pointer i gets id i, finger tool type, pressure 1 and size 1, and all pointers go into one event
 * at the given time.
 */
package com.opera.bream;

import android.view.InputDevice;
import android.view.MotionEvent;

/** Touchscreen events as a device sends them: pointer i has id i and sits at xy[2i], xy[2i+1]. */
final class Fingers {
	private Fingers() {
	}

	static MotionEvent at(long time, int action, float... xy) {
		// Integer division: with five values, count is 2 and the last value is ignored.
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		// The down time is 0 and the event time is the given time, which is the time the recorded
		// calls show; meta and button state are 0, precision is 1 on both axes, and device, edge
		// flags and flags are 0.
		return MotionEvent.obtain(0, time, action, count, properties, coords, 0, 0, 1, 1, 0, 0,
				InputDevice.SOURCE_TOUCHSCREEN, 0);
	}
}
