package com.opera.core;

import com.opera.core.camera.CallbackBufferCamera;
import com.opera.core.camera.CameraController2;

/**
 * Factory creating a {@link CallbackBufferCamera} implementation of
 * the {@link CameraController2} interface.
 */
public class CodecFactory {

    /**
     * Returns a new CallbackBufferCamera on every call. Nothing is shared.
     */
    public static CameraController2 create() {
        return new CallbackBufferCamera();
    }
}
