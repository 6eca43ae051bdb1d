/*
 * Implementations receive the chosen preview width and height through setPreviewSize.
 */
package com.opera.core.camera;

/**
 * Where the camera preview is drawn: a view (PreviewSurface) or a GL texture (TexturePreviewWindow).
 */
public interface PreviewWindow {
	void setPreviewSize(int width, int height);
}
