/*
 * Reads the rotation of the activity's default display.
 */
package com.melrovo;

import com.opera.common.AppHelper;

public class DisplayRotation {
	public static int getRotation() {
		return AppHelper.getActivity().getWindowManager().getDefaultDisplay()
				.getRotation();
	}
}
