/*
 * Holds one display, surface and context triple; the constructor starts context and surface at
 * EGL's "no" sentinels, while display stays null.
 */
package com.opera.common;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

final class EglState {
	public EGLDisplay display;
	public EGLSurface surface;
	public EGLContext context;

	EglState() {
		this.context = EGL10.EGL_NO_CONTEXT;
		this.surface = EGL10.EGL_NO_SURFACE;
	}
}
