package com.opera.core.camera;

import java.util.TimerTask;

/**
 * Timer task whose only job is to release the given controller's camera.
 */
final class ControllerTask extends TimerTask {

    public ControllerTask(BaseCameraController controller) {
        this.controller = controller;
    }

    @Override
    public final void run() {
        controller.releaseCamera();
    }

    private BaseCameraController controller;
}
