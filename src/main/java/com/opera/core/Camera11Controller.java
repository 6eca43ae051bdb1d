/*
 * Constructs a new TextureCamera per call. BaseCameraController.getInstance uses this factory from
 * level 11 on and caches the result.
 */
package com.opera.core;

import com.opera.core.camera.BaseCameraController;
import com.opera.core.camera.TextureCamera;

/**
 * Factory creating a {@link TextureCamera} (API 11 and later) implementation of
 * the {@link BaseCameraController} class.
 */
public class Camera11Controller {
	public static BaseCameraController create() {
		return new TextureCamera();
	}
}
