/*
 * Timer task run 10 seconds after an auto-focus finishes; it starts another auto-focus, then
 * cancels the focus timer.
 */
package com.opera.core.camera;

import java.util.TimerTask;

final class FocusResetTask extends TimerTask {

    FocusResetTask(final CameraController controller) {
        super();
        this.controller = controller;
    }

    @Override
    public final synchronized void run() {
        controller.startAutoFocus();
        // Nulling focusTimer lets the next retry create a new Timer.
        controller.cancelAutoFocusTimer();
    }

    final CameraController controller;

}
