/*
 * Reads the orientation of the activity's default display.
 */
package com.melrovo;

import com.opera.common.AppHelper;

public class DisplayOrientation {
	public static int getOrientation() {
		return AppHelper.getActivity().getWindowManager().getDefaultDisplay()
				.getOrientation();
	}
}
