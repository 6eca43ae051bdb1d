/*
 * getInstance picks this only on level 8, where FROYO matches and GINGERBREAD does not; the new
 * object becomes the cached instance.
 */
package com.opera.core;

import com.opera.core.camera.BufferedCamera;
import com.opera.core.camera.BaseCameraController;

/**
 * Factory creating a {@link BufferedCamera} implementation of the
 * {@link BaseCameraController} class.
 */
public class Camera8Controller {

    /**
     * Returns a new BufferedCamera on every call. Nothing is shared.
     */
    public static BaseCameraController create() {
        return new BufferedCamera();
    }
}
