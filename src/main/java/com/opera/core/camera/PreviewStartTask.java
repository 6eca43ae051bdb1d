/*
 * Timer task run 5 seconds after restartPreview if no preview frame has arrived. It marks the
 * surface as needed, waits for the surface init stage, binds the default preview surface, and
 * restarts the preview.
 */
package com.opera.core.camera;

import com.opera.common.AppHelper;
import com.opera.common.InitGate;
import com.opera.common.InitStage;

import java.util.TimerTask;

final class PreviewStartTask extends TimerTask {

    public PreviewStartTask(CameraController controller,
                            BaseCameraController listener)
    {
        super();
        this.controller = controller;
        this.listener = listener;
    }

    @Override
    public final synchronized void run() {
        // The field is static, so this applies to every controller and to each later
        // restartPreview.
        CameraController.focusMode = FocusState.NEEDED;
        AppHelper.getInitGate();
        InitGate.awaitReady(InitStage.CAMERA_PREVIEW_SURFACE_ATTACHED_IF_NEEDED);
        listener.setPreviewWindow(PreviewSurface.getDefaultInstance());
        listener.bindPreviewWindow();
        // restartPreview reconfigures and restarts the preview with the surface bound.
        listener.restartPreview();
        // Passing false cancels the timer and leaves focusMode at NEEDED.
        controller.cancelStartTimer(false);
    }

    private BaseCameraController listener;
    final CameraController controller;

}
