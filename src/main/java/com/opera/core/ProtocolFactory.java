package com.opera.core;

import com.opera.core.camera.BufferedCamera;
import com.opera.core.camera.CameraController2;

/**
 * Factory creating a {@link BufferedCamera} implementation of the
 * {@link CameraController2} interface.
 */
public class ProtocolFactory {

    /**
     * Returns a new BufferedCamera on every call. Nothing is shared.
     */
    public static CameraController2 create() {
        return new BufferedCamera();
    }
}
