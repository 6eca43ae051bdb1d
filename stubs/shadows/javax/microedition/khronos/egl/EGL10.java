package javax.microedition.khronos.egl;

/*
 * Stand-in for the device's EGL 1.0 (the host's renderer), which the JVM cannot load: Robolectric
 * takes javax.* classes from the plain class path, where EGL's native library is missing. This
 * folder comes ahead of android-all on the test class path.
 */
public interface EGL10 extends EGL {
	int EGL_SUCCESS = 0x3000;
	int EGL_ALPHA_SIZE = 0x3021;
	int EGL_BLUE_SIZE = 0x3022;
	int EGL_GREEN_SIZE = 0x3023;
	int EGL_RED_SIZE = 0x3024;
	int EGL_DEPTH_SIZE = 0x3025;
	int EGL_STENCIL_SIZE = 0x3026;
	int EGL_NONE = 0x3038;
	int EGL_READ = 0x305A;
	int EGL_DRAW = 0x3059;

	Object EGL_DEFAULT_DISPLAY = null;
	/**
	 * Unlike Android's EGL10, where these three no-object markers are null, here each is its own
	 * object, so a null check will not match them and only a comparison against these fields does.
	 */
	EGLContext EGL_NO_CONTEXT = new StandinEgl.Context();
	EGLDisplay EGL_NO_DISPLAY = new EGLDisplay() {};
	EGLSurface EGL_NO_SURFACE = new EGLSurface() {};

	boolean eglChooseConfig(EGLDisplay display, int[] attribList, EGLConfig[] configs, int configSize, int[] numConfig);
	EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext shareContext, int[] attribList);
	EGLSurface eglCreatePbufferSurface(EGLDisplay display, EGLConfig config, int[] attribList);
	EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object nativeWindow, int[] attribList);
	boolean eglDestroyContext(EGLDisplay display, EGLContext context);
	boolean eglDestroySurface(EGLDisplay display, EGLSurface surface);
	boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value);
	EGLContext eglGetCurrentContext();
	EGLSurface eglGetCurrentSurface(int readdraw);
	EGLDisplay eglGetDisplay(Object nativeDisplay);
	int eglGetError();
	boolean eglInitialize(EGLDisplay display, int[] majorMinor);
	boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context);
	boolean eglQuerySurface(EGLDisplay display, EGLSurface surface, int attribute, int[] value);
	String eglQueryString(EGLDisplay display, int name);
	boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface);
}
