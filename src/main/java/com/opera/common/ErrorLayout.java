/*
 * MAIN holds the generated R id of the error layout resource.
 */
package com.opera.common;

import com.drarino.mobile.R;

/**
 * Layout of the screen shown when the native library fails to load.
 */
final class ErrorLayout {
    static final int MAIN = R.layout.error;
}
