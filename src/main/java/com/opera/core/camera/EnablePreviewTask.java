package com.opera.core.camera;

/**
 * Posted by enablePreview with a 500 ms delay to retry enabling the preview.
 */
final class EnablePreviewTask implements Runnable {

    EnablePreviewTask(final CameraController controller) {
        this.controller = controller;
    }

    @Override
    public final void run() {
        controller.enablePreview();
    }

    final CameraController controller;

}
