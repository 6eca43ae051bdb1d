package com.opera.core;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.MediaController;

/**
 Custom player controller

 {@code MediaController} hides itself automatically, so we extend it
 to keep it visible during audio playback
 */
final class PlayerController extends MediaController {

    /**
     * Read for audioOnly and loadingView on every show, hide and key event.
     */
    final VideoPlayer player;

    /**
     Stores {@code VideoPlayer} to access its data and methods

     @param player Owning {@code VideoPlayer}
     @param context Context to be passed to {@code MediaController}
     */
    PlayerController(VideoPlayer player, Context context) {
        super(context);
        this.player = player;
    }

    /**
     Hide controller, unless video is audio only
     */
    @Override
    public final void hide() {

        // Make visibility persistent for audio
        if (!player.audioOnly) {
            super.hide();
        }
    }

    /**
     Show controller, unless the loading view is still shown
     */
    @Override
    public final void show() {
        // loadingView is null until the first intent is handled, and then showing is allowed.
        boolean canShow = (player.loadingView == null || !player.loadingView.isShown());

        if (canShow) {
            super.show();
        }
    }

    /**
     Hide controller regardless of audio playback

     This is called during configuration change
     */
    public final void hideController() {
        // Calls the base hide directly to skip the audio-only override.
        super.hide();
    }

    /**
     Intercept key events to check for the back button and dispatch them.
     */
    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {

        boolean isBackPress = (event.getKeyCode() == KeyEvent.KEYCODE_BACK);
        boolean isKeyDown = (event.getAction() == KeyEvent.ACTION_DOWN);

        // For audio-only, pressing back ends the activity
        if (isBackPress && isKeyDown && player.audioOnly)
            player.finish();

        // The event still reaches the base class after finish has been called.
        return super.dispatchKeyEvent(event);
    }


}
