package javax.microedition.khronos.egl;

import javax.microedition.khronos.opengles.GL;

/*
 * Stand-in for the device's EGL 1.0 (the host's renderer), which the JVM cannot load: Robolectric
 * takes javax.* classes from the plain class path, where EGL's native library is missing. This
 * folder comes ahead of android-all on the test class path.
 */
/**
 * One display with one 8888 config; contexts and surfaces are plain objects, made current per
 * thread. Nothing is drawn.
 */
final class StandinEgl implements EGL10 {
	static final class Context extends EGLContext {
		@Override
		public GL getGL() {
			return null;
		}
	}

	private static final EGLDisplay DISPLAY = new EGLDisplay() {};
	private static final EGLConfig CONFIG = new EGLConfig() {};
	private final ThreadLocal<EGLContext> currentContext = new ThreadLocal<EGLContext>();
	private final ThreadLocal<EGLSurface> currentSurface = new ThreadLocal<EGLSurface>();

	/**
	 * Ignores attribList and always reports one config, where real EGL reports only the configs
	 * that match the requested attributes.
	 */
	public boolean eglChooseConfig(EGLDisplay display, int[] attribList, EGLConfig[] configs, int configSize, int[] numConfig) {
		if (configs != null && configSize > 0) {
			configs[0] = CONFIG;
		}
		numConfig[0] = 1;
		return true;
	}

	public EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext shareContext, int[] attribList) {
		return new Context();
	}

	public EGLSurface eglCreatePbufferSurface(EGLDisplay display, EGLConfig config, int[] attribList) {
		return new EGLSurface() {};
	}

	public EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object nativeWindow, int[] attribList) {
		return new EGLSurface() {};
	}

	public boolean eglDestroyContext(EGLDisplay display, EGLContext context) {
		return true;
	}

	public boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) {
		return true;
	}

	public boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value) {
		switch (attribute) {
		case EGL_ALPHA_SIZE:
		case EGL_RED_SIZE:
		case EGL_GREEN_SIZE:
		case EGL_BLUE_SIZE:
			value[0] = 8;
			return true;
		case EGL_DEPTH_SIZE:
		case EGL_STENCIL_SIZE:
			value[0] = 0;
			return true;
		default:
			return false;
		}
	}

	public EGLContext eglGetCurrentContext() {
		EGLContext context = currentContext.get();
		return context != null ? context : EGL_NO_CONTEXT;
	}

	public EGLSurface eglGetCurrentSurface(int readdraw) {
		EGLSurface surface = currentSurface.get();
		return surface != null ? surface : EGL_NO_SURFACE;
	}

	public EGLDisplay eglGetDisplay(Object nativeDisplay) {
		return DISPLAY;
	}

	/**
	 * Always EGL_SUCCESS, where real EGL reports the error left by the last failing call.
	 */
	public int eglGetError() {
		return EGL_SUCCESS;
	}

	public boolean eglInitialize(EGLDisplay display, int[] majorMinor) {
		majorMinor[0] = 1;
		majorMinor[1] = 4;
		return true;
	}

	public boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context) {
		currentContext.set(context);
		currentSurface.set(draw);
		return true;
	}

	/**
	 * Every attribute reads as 1, where real EGL gives the surface's actual value, such as its
	 * width in pixels.
	 */
	public boolean eglQuerySurface(EGLDisplay display, EGLSurface surface, int attribute, int[] value) {
		value[0] = 1;
		return true;
	}

	public String eglQueryString(EGLDisplay display, int name) {
		return "";
	}

	public boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) {
		return true;
	}
}
