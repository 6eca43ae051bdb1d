/*
 * Area decides first and width breaks ties. Example: 640x480 (307200) sorts before 800x400
 * (320000), and 480x640 comes before 640x480 because their areas are equal.
 */
package com.opera.core.camera;

import android.hardware.Camera;

import java.util.Comparator;

/**
 * Orders camera sizes by area, smallest first; equal areas by width.
 */
final class DimensionComparator implements Comparator<Camera.Size> {
	final PhotoCapture owner;

	DimensionComparator(PhotoCapture owner) {
		this.owner = owner;
	}

	@Override
	public final int compare(Camera.Size a, Camera.Size b) {
		int diff = Integer.compare(a.width * a.height, b.width * b.height);
		return diff != 0 ? diff : Integer.compare(a.width, b.width);
	}
}
