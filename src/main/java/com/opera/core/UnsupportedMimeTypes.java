/*
 * A raw HashMap filled once in the constructor; audio/3gpp and video/wmv are always present.
 */
package com.opera.core;

import android.os.Build;

import java.util.HashMap;

/**
 * Keys and values are equal, and isPlayable reads only the keys. video/webm is listed only below
 * API 10.
 */
final class UnsupportedMimeTypes extends HashMap {
    UnsupportedMimeTypes()
    {
        // GINGERBREAD_MR1 is level 10, so level 9 adds webm (9 < 10) and level 10 does not.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD_MR1) {
            this.put("video/webm", "video/webm");
        }
        this.put("audio/3gpp","audio/3gpp");
        this.put("video/wmv","video/wmv");
    }
}
