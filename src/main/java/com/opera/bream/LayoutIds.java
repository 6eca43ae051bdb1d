package com.opera.bream;

/**
 * static final int, inlined into callers at compile time.
 */
public final class LayoutIds {
    public static final int layoutResId = 2130903040;
}
