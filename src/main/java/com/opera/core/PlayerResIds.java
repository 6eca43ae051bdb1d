package com.opera.core;

/**
 * Raw resource ids that VideoPlayer.finish passes to AppHelper.overridePendingTransition.
 */
public final class PlayerResIds {

    public static final int playerLayoutId = 2130968576;
    public static final int statusLayoutId = 2130968577;
    
}
