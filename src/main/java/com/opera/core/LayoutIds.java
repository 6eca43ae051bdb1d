package com.opera.core;

import com.drarino.mobile.R;

/**
 * Layout ids. The overlay layout serves as the loading cover in VideoPlayer and VideoBridge.
 */
public final class LayoutIds {

    public static final int overlayLayoutId = R.layout.loading_cover;
    public static final int videoLayoutId = R.layout.video;

}
