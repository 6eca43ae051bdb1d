package com.opera.core;

/**
 * Lists four network kinds, with UNKNOWN first so its ordinal is zero.
 */
enum NetworkType {
    UNKNOWN,
    GSM,
    CDMA,
    WCDMA
}
