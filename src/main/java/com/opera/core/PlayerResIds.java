package com.opera.core;

import com.drarino.mobile.R;

/**
 * Animation ids that VideoPlayer.finish passes to AppHelper.overridePendingTransition.
 */
public final class PlayerResIds {

    public static final int enterAnimId = R.anim.player_enter;
    public static final int exitAnimId = R.anim.player_exit;
    
}
