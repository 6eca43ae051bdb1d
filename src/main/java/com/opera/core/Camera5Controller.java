/*
 * Returns a fresh CameraController per call. getInstance uses it only on levels 5 and 6, after the
 * camera check has passed.
 */
package com.opera.core;

import com.opera.core.camera.CameraController;
import com.opera.core.camera.BaseCameraController;

/**
 * Factory creating the base {@link CameraController} (API 5 and 6) implementation of
 * the {@link BaseCameraController} class.
 */
public class Camera5Controller {
	public static BaseCameraController create() {
		return new CameraController();
	}
}
