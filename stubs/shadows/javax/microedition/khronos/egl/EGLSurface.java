package javax.microedition.khronos.egl;

/*
 * Stand-in for the device's EGL 1.0 (the host's renderer), which the JVM cannot load: Robolectric
 * takes javax.* classes from the plain class path, where EGL's native library is missing. This
 * folder comes ahead of android-all on the test class path.
 */
public abstract class EGLSurface {
}
