package com.opera.core;

import com.opera.core.camera.CameraController;
import com.opera.core.camera.CameraController2;

/**
 * Factory creating the base {@link CameraController} (API 5 and 6) implementation of
 * the {@link CameraController2} interface.
 */
public class Camera5Controller {
	public static CameraController2 create() {
		return new CameraController();
	}
}
