package com.opera.core;

import com.opera.core.camera.CameraController2;
import com.opera.core.camera.LegacyCamera;

/**
 * Factory creating a {@link LegacyCamera} implementation of
 * the {@link CameraController2} interface.
 */
public class StreamFactory {

    /**
     * Returns a new LegacyCamera on every call. Nothing is shared.
     */
    public static CameraController2 create() {
        return new LegacyCamera();
    }
}
