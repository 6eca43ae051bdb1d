package com.opera.core.camera;

import java.util.TimerTask;

/**
 * Timer task whose only job is to release the given controller's camera.
 */
final class ControllerTask extends TimerTask {

    public ControllerTask(CameraController2 controller) {
        this.controller = controller;
    }

    @Override
    public final void run() {
        controller.releaseCamera();
    }

    private CameraController2 controller;
}
