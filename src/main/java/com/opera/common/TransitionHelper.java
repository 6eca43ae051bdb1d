/*
 * Forwards to Activity.overridePendingTransition, which only takes effect right after
 * startActivity or finish; both ids are animation resources.
 */
package com.opera.common;

import android.app.Activity;

/**
 * Sets the enter and exit animations of the activity transition just started or finished.
 */
final class TransitionHelper {
    static void overridePendingTransition(Activity activity, int enterAnim, int exitAnim) {
        activity.overridePendingTransition(enterAnim, exitAnim);
    }
}
