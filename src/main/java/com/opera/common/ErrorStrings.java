/*
 * Both fields hold generated R string ids, which must be resolved through Resources before they
 * are shown.
 */
package com.opera.common;

import com.drarino.mobile.R;

/**
 * Messages of the error screen: generic, and for low internal storage.
 */
final class ErrorStrings {
    static final int GENERIC = R.string.error_generic;
    static final int LOW_STORAGE = R.string.error_low_storage;
}
