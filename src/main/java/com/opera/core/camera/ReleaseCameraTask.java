/*
 * BaseCameraController.release schedules this 100 ms after the last owner lets go. Running it
 * closes the camera at once and zeroes the owner count.
 */
package com.opera.core.camera;

import java.util.TimerTask;

/**
 * Timer task whose only job is to release the given controller's camera.
 */
final class ReleaseCameraTask extends TimerTask {

    public ReleaseCameraTask(BaseCameraController controller) {
        this.controller = controller;
    }

    @Override
    public final void run() {
        controller.releaseCamera();
    }

    private BaseCameraController controller;
}
