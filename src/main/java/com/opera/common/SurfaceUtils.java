/*
 * Moves a SurfaceView into or out of the media overlay layer with one framework call.
 */
package com.opera.common;

import android.view.SurfaceView;

/**
 * Places a surface in the media overlay layer or back in the normal one (API 5 and later).
 */
public final class SurfaceUtils {
	public static void setZOrder(SurfaceView view, boolean mediaOverlay) {
		view.setZOrderMediaOverlay(mediaOverlay);
	}
}
