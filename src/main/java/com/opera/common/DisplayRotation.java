package com.opera.common;

import android.app.Activity;

public class DisplayRotation {

    /**
     * Gets the display rotation
     * @return the current rotation of the default display
     */
    public static int getDisplayRotation(){
        final Activity activity = AppHelper.getActivity();
        // Requires AppHelper.getActivity() to be non-null. The result is one of the
        // Surface.ROTATION_ constants.
        return activity.getWindowManager().getDefaultDisplay().getRotation();
    }

}
