/*
 * Exposes the video view resource id as a constant that VideoPlayer passes to findViewById.
 */
package com.opera.core;

import com.drarino.mobile.R;

public final class VideoViewId {

    public static final int videoViewId = R.id.video_view;

}
