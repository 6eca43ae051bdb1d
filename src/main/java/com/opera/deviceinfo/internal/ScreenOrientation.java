/*
 * Reads and sets the screen orientation of the current activity. getCurrentOrientation turns the
 * display rotation into an ActivityInfo orientation constant, checking it against the display's
 * width and height. The setters request either that orientation or a fixed one on the activity
 * from AppHelper, and getOrientationName reduces it to a name. setRotationEnabled and setLandscape
 * return false instead of throwing when the request fails.
 */
package com.opera.deviceinfo.internal;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.view.Display;
import android.view.Surface;

import com.melrovo.DisplayOrientation;
import com.melrovo.DisplayRotation;
import com.opera.common.AndroidVersion;
import com.opera.common.AppHelper;
import com.opera.common.FullscreenState;

public class ScreenOrientation {

	/**
	 * true lets the system choose the orientation again; false locks the activity at the
	 * orientation it shows now.
	 */
	public static boolean setRotationEnabled(boolean value)
	{
		try {
			AppHelper
					.getActivity()
					.setRequestedOrientation(
							(value ? ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
									: getCurrentOrientation()));
			return true;
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Name of the current orientation: "landscape", "portrait" or "unknow".
	 */
	public static String getOrientationName() {
		String name = "unknow";
		int orientation = getCurrentOrientation();
		if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
				|| orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
			name = "landscape";
		} else if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
				|| orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
			name = "portrait";
		}
		return name;
	}


	/**
     * Set landscape orientation.
     */
	public static boolean setLandscape(boolean value) {
		boolean result = true;
		try {

			if (value) {

				// An activity already in reverse landscape stays there, so locking does not turn
				// the screen by 180 degrees. The portrait branch below does the same for reverse
				// portrait.
				if (getCurrentOrientation() == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE)
					AppHelper.getActivity().setRequestedOrientation(
							ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
				else
					AppHelper.getActivity().setRequestedOrientation(
							ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			} else {

				if (getCurrentOrientation() == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT)
					AppHelper.getActivity().setRequestedOrientation(
							ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
				else
					AppHelper.getActivity().setRequestedOrientation(
							ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		} catch (Exception e) {
			result = false;
		}
		return result;
	}

	public static boolean setFlagInverted(boolean value)
	{
		// The fullscreen request is the inverse of value, so true asks for no fullscreen. The
		// method always returns true.
		FullscreenState.setFullscreenRequested(!value);
		return true;
	}

	/**
	 * Maps the current display rotation to an ActivityInfo screen orientation.
	 */
	private static int getCurrentOrientation()
	{
		int rotation = 0;

		// Froyo and later read the rotation through DisplayRotation, and earlier versions through
		// DisplayOrientation.
		if (AndroidVersion.isAtLeast(Build.VERSION_CODES.FROYO))
			rotation = DisplayRotation.getRotation();
		else
			rotation = DisplayOrientation.getOrientation();

		Display display = AppHelper.getActivity().getWindowManager()
				.getDefaultDisplay();

		// Correct a rotation that does not match the display's aspect ratio
		int width = display.getWidth();
		int height = display.getHeight();
		// A display taller than it is wide that reports 90 or 270 is moved to 180 or 0. A display
		// wider than it is tall that reports 0 or 180 is moved to 90 or 270. A square display
		// keeps its reported rotation.
		if (width < height && (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270))
		{
			if (rotation == Surface.ROTATION_90)
				rotation = Surface.ROTATION_180;
			else
				rotation = Surface.ROTATION_0;
		}
		else if (width > height && (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180))
		{
			if (rotation == Surface.ROTATION_0)
				rotation = Surface.ROTATION_90;
			else
				rotation = Surface.ROTATION_270;
		}

		int currentOrientation = 0;
		switch (rotation) {
		case Surface.ROTATION_0:
			currentOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			break;
		case Surface.ROTATION_90:
			currentOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			break;
		case Surface.ROTATION_180:
			currentOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
			break;
		case Surface.ROTATION_270:
			currentOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
			break;
		// Unexpected rotations become UNSPECIFIED, which getOrientationName reports as "unknow".
		default:
			currentOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
			break;
		}

		return currentOrientation;
	}
}
