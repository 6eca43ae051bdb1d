package com.opera.bream;

/**
 * static final ints are inlined into callers, so changing one needs every user rebuilt.
 */
public final class DrawableIds {
    public static final int primaryDrawableId = 2130837504;
    public static final int secondaryDrawableId = 2130837505;
}
