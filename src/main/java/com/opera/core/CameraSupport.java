/*
 * Reports whether the package manager declares either a back-facing or a front-facing camera
 * feature for the device.
 */
package com.opera.core;

import android.app.Activity;
import android.content.pm.PackageManager;

public class CameraSupport {
    
    public static boolean hasCamera(Activity activity) {
        return (activity.getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)
                || 
                activity.getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT));
    }
}
