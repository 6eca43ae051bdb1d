/*
 * getInstance picks this on levels 9 and 10, from GINGERBREAD up to but not including HONEYCOMB;
 * the new LegacyCamera becomes the cached controller.
 */
package com.opera.core;

import com.opera.core.camera.BaseCameraController;
import com.opera.core.camera.LegacyCamera;

/**
 * Factory creating a {@link LegacyCamera} implementation of
 * the {@link BaseCameraController} class.
 */
public class Camera9Controller {

    /**
     * Returns a new LegacyCamera on every call. Nothing is shared.
     */
    public static BaseCameraController create() {
        return new LegacyCamera();
    }
}
