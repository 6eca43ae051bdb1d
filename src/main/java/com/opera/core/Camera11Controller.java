package com.opera.core;

import com.opera.core.camera.CameraController2;
import com.opera.core.camera.TextureCamera;

/**
 * Factory creating a {@link TextureCamera} (API 11 and later) implementation of
 * the {@link CameraController2} interface.
 */
public class Camera11Controller {
	public static CameraController2 create() {
		return new TextureCamera();
	}
}
