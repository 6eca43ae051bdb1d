package com.opera.core;

/**
 * Raw layout ids. The overlay layout serves as the loading cover in VideoPlayer and VideoBridge.
 */
public final class LayoutIds {

    public static final int overlayLayoutId = 2130903042;
    public static final int videoLayoutId = 2130903043;

}
