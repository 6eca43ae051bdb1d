/*
 * Exposes the app's two shortcut drawable resource ids as constants.
 */
package com.opera.bream;

import com.drarino.mobile.R;

public final class DrawableIds {
    public static final int primaryDrawableId = R.drawable.shortcut_icon;
    public static final int secondaryDrawableId = R.drawable.shortcut_icon_secondary;
}
