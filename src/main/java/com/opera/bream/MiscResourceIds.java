package com.opera.bream;

/**
 * static final int, inlined into callers at compile time.
 */
public final class MiscResourceIds {
    public static final int miscResourceId = 2131165186;
}
