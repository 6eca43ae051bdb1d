/*
 * A SurfaceTexture on the given GL texture name. setPreviewSize maps to setDefaultBufferSize,
 * which sets the size of the buffers the camera fills.
 */
package com.opera.core.camera;

import android.graphics.SurfaceTexture;

/**
 * Camera preview into the GL texture that BreamSurface allocated. Needs API 11.
 */
final class TexturePreviewWindow extends SurfaceTexture implements PreviewWindow {
	TexturePreviewWindow(int textureId) {
		super(textureId);
	}

	@Override
	public final void setPreviewSize(int width, int height) {
		setDefaultBufferSize(width, height);
	}
}
