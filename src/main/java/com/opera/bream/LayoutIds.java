/*
 * Exposes the app's main layout resource id as a constant.
 */
package com.opera.bream;

import com.drarino.mobile.R;

public final class LayoutIds {
    public static final int layoutResId = R.layout.main;
}
