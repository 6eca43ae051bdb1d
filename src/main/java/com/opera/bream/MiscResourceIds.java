/*
 * Exposes the splash view's resource id as a constant.
 */
package com.opera.bream;

import com.drarino.mobile.R;

public final class MiscResourceIds {
    public static final int splashViewId = R.id.splash;
}
