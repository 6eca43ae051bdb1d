package com.opera.core.camera;

import java.io.IOException;

/**
 * Extension of LegacyCamera to use the class TexturePreviewWindow to bind to
 * a Camera object using {@link android.hardware.Camera#setPreviewTexture
 * setPreviewTexture()}.
 */
public final class TextureCamera extends LegacyCamera {

    @Override
    public final synchronized void createPreviewWindow(int textureId) {
        // Each call replaces the preview window; binding happens later in bindPreviewWindow.
        previewWindow = new TexturePreviewWindow(textureId);
    }

    @Override
    protected final boolean bindPreviewWindow() {
        try {
            // Returns false without a camera or window; an IOException from setPreviewTexture also
            // yields false.
            if (camera == null || previewWindow == null) return false;
            camera.setPreviewTexture((TexturePreviewWindow)previewWindow);
        } catch (IOException ex) {
            return false;
        }
        return true;
    }

    /**
     * Left empty, so restartPreview schedules no 5-second first-frame check for this class.
     */
    @Override
    protected final synchronized void scheduleStartTimer() {
        // no-op
    }
}
