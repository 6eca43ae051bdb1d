/*
 * getInstance calls this only on level 7, where ECLAIR_MR1 matches but FROYO does not, and keeps
 * the returned object as its single instance.
 */
package com.opera.core;

import com.opera.core.camera.CallbackBufferCamera;
import com.opera.core.camera.BaseCameraController;

/**
 * Factory creating a {@link CallbackBufferCamera} implementation of
 * the {@link BaseCameraController} class.
 */
public class Camera7Controller {

    /**
     * Returns a new CallbackBufferCamera on every call. Nothing is shared.
     */
    public static BaseCameraController create() {
        return new CallbackBufferCamera();
    }
}
