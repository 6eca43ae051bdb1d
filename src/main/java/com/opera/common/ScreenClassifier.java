/*
 * Masks screenLayout down to its size bits; e.g. a large screen yields SCREENLAYOUT_SIZE_LARGE,
 * which is 3.
 */
package com.opera.common;

import android.app.Activity;
import android.content.res.Configuration;

/**
 * Screen size class: 1 small, 2 normal, 3 large, 4 xlarge, 0 undefined.
 */
final class ScreenClassifier {
    static int classify(Activity activity) {
        return activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
    }
}
