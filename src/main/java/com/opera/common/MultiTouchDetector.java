/*
 * False when the device lacks the feature, including when it has no touchscreen at all.
 */
package com.opera.common;

import android.app.Activity;
import android.content.pm.PackageManager;

/**
 * Whether the touchscreen reports multitouch, which selects the multitouch input handler.
 */
final class MultiTouchDetector {
    static boolean detect(Activity activity) {
        return activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH);
    }
}
