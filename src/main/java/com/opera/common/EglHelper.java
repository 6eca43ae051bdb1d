/*
 * Sets up and tears down an OpenGL ES 2 rendering target through EGL10. initDisplay connects to
 * the default display and stores a config, which createContext and createSurface then use.
 * makeCurrent binds the context and surface to the calling thread after saving whatever EGL state
 * was current, so releaseCurrent can restore it. The surface is a window surface when a native
 * window was given and a 1x1 pbuffer otherwise, and checkError follows each EGL call to log its
 * pending error. supportsExternalImage runs the whole sequence once on a throwaway instance and
 * caches the answer in statics.
 */
package com.opera.common;

import android.opengl.EGL14;
import android.opengl.GLES20;

import com.opera.common.logging.LogCategory;
import com.opera.common.logging.LogLevel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public final class EglHelper {

	/**
	 * When true initDisplay asks for an 8888 config; when false it asks for RGB 565 with no alpha.
	 */
	private boolean use8888;
	private Object nativeWindow;
	/**
	 * Requests an ES 2 context from eglCreateContext; the attribute list is terminated by
	 * EGL_NONE.
	 */
	private int[] contextAttribs = { EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE };

	// Current Egl state. This state will be bound and made current in makeCurrent() and released in
	// releaseCurrent().
	private EglState current;

	// Initial Egl state. This is the Egl state that was current before makeCurrent() was called.
	// This state will be restored in releaseCurrent().
	private EglState initial;

	private EGL10 egl;
	/**
	 * True between a successful makeCurrent and the next releaseCurrent; it stops a second
	 * makeCurrent from overwriting the saved initial state.
	 */
	private boolean madeCurrent;
	/**
	 * Set by initDisplay and passed to createContext and createSurface, so initDisplay has to run
	 * first; it is null until then.
	 */
	public EGLConfig config;

	/**
	 * Cache shared by all instances: once checked is true, supportsExternalImage returns the
	 * stored answer without touching EGL again.
	 */
	private static boolean imageExternalChecked = false;
	private static boolean imageExternalSupported = false;

	/**
	 * Leaves nativeWindow null, so createSurface will make a 1x1 pbuffer; context and surface
	 * start as the EGL "no" sentinels set by EglState.
	 */
	public EglHelper() {
		this.current = new EglState();
		this.initial = new EglState();
		this.egl = (EGL10) EGLContext.getEGL();
		this.madeCurrent = false;
		this.nativeWindow = null;
		this.use8888 = false;
	}

	public EglHelper(Object nativeWindow, boolean use8888) {
		this();
		this.nativeWindow = nativeWindow;
		this.use8888 = use8888;
	}

	public final boolean makeCurrent() {
		if (!this.madeCurrent) {
			// Records the context and read surface current on this thread, together with the
			// default display, so releaseCurrent can put them back.
			this.initial.context = this.egl.eglGetCurrentContext();
			this.initial.display = this.egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
			this.initial.surface = this.egl.eglGetCurrentSurface(EGL10.EGL_READ);

			// The same surface is bound for both draw and read. On failure madeCurrent stays
			// false, so a later call saves the initial state again and retries.
			this.madeCurrent = this.egl.eglMakeCurrent(
					this.current.display, this.current.surface, this.current.surface,
					this.current.context);
			if (!this.madeCurrent)
				this.checkError("eglMakeCurrent");
		}

		return this.madeCurrent;
	}

	public final void releaseCurrent() {
		if (this.madeCurrent) {
			// The flag is cleared before the restore, so even a failed restore lets the next
			// makeCurrent save fresh initial state and bind again.
			this.madeCurrent = false;

			if (!this.egl.eglMakeCurrent(this.initial.display, this.initial.surface, this.initial.surface,
					this.initial.context))
				this.checkError("eglMakeCurrent");
		}
	}

	/** Whether the context was made current and both a context and a surface exist. */
	public final boolean isCurrent() {
		return this.madeCurrent && (this.current.context != EGL10.EGL_NO_CONTEXT)
				&& (this.current.surface != EGL10.EGL_NO_SURFACE);
	}

	/** Swaps the buffers of the current surface; returns false on error. */
	public final boolean swapBuffers() {
		// Uses this helper's own display and surface; an error is logged and reported as false for
		// the caller to handle.
		if (!this.egl.eglSwapBuffers(this.current.display, this.current.surface)) {
			this.checkError("eglSwapBuffers");
			LogCategory.DISPLAY.log(LogLevel.DEBUG,
					String.format("[tid=%d] OperaGLSurfaceView: eglSwapBuffers error", Thread
							.currentThread().getId()));
			return false;
		}

		return true;
	}
	
	/**
	 * Static and independent of any instance: it reads the height of whatever surface is current
	 * for reading on the calling thread, or returns -1 when there is no display or current
	 * surface.
	 */
	public static int getSurfaceHeight() {
		
		int[] h = new int[1];
		EGL10 egl = (EGL10) EGLContext.getEGL();
		EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
		EGLSurface surface = egl.eglGetCurrentSurface(EGL10.EGL_READ);
		if (display == EGL10.EGL_NO_DISPLAY || surface == EGL10.EGL_NO_SURFACE) {
			h[0] = -1;
		} else {
			// The query writes the height into h[0]; if it fails, h[0] keeps the array's initial
			// 0.
			egl.eglQuerySurface(display, surface, EGL14.EGL_HEIGHT, h);
		}
		return h[0];
	}

	public final void initDisplay() throws OperaException {
		this.current.display = this.egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
		// Checks both EGL's error status and the sentinel, and throws OperaException on either.
		if (!this.checkError("eglGetDisplay") || (this.current.display == EGL10.EGL_NO_DISPLAY))
			throw new OperaException("Error in eglGetDisplay");

		// eglInitialize fills in the major and minor version numbers here; they are used only for
		// the log line.
		int[] eglVersion = new int[2];
		boolean initialized = this.egl.eglInitialize(this.current.display, eglVersion);
		if (!this.checkError("eglInitialize") || !initialized)
			throw new OperaException("Error in eglInitialize");

		LogCategory.DISPLAY.log(
				LogLevel.DEBUG,
				String.format("[tid=%d] OperaGLSurfaceView: EGL %d.%d initialized", Thread
						.currentThread().getId(), eglVersion[0], eglVersion[1]));

		// Arguments go alpha, blue, green, red, so the fallback asks for alpha 0 with 5, 6 and 5
		// bits of color.
		this.config = this.use8888 ?
			this.chooseConfig(this.current.display, 8, 8, 8, 8) :
			this.chooseConfig(this.current.display, 0, 5, 6, 5);
	}

	public final void createContext() {
		// Any previous context is destroyed first, so after this call current.context is either a
		// new context or EGL_NO_CONTEXT.
		this.destroyContext();
		try {
			this.current.context =
					this.egl.eglCreateContext(this.current.display, this.config,
							EGL10.EGL_NO_CONTEXT, this.contextAttribs);
		} catch (RuntimeException e) {
			// The runtime exception is logged rather than rethrown; the context then stays
			// EGL_NO_CONTEXT, which makes isCurrent return false.
			LogCategory.DISPLAY.log(LogLevel.WARNING, "Exception from OpenGL thread: " + e.getMessage());
		}
		this.checkError("eglCreateContext");

		/* TODO... what happens if the context could not be created? */

		if (this.current.context != EGL10.EGL_NO_CONTEXT) {
			LogCategory.DISPLAY.log(LogLevel.DEBUG,
					String.format("[tid=%d] OperaGLSurfaceView: EGLContext created", Thread
							.currentThread().getId()));
		}
	}

	/**
	 * Used by createContext before re-creating a context and by supportsExternalImage for cleanup;
	 * it does nothing when there is no context.
	 */
	private void destroyContext() {
		if (this.current.context != EGL10.EGL_NO_CONTEXT) {
			this.egl.eglDestroyContext(this.current.display, this.current.context);
			this.checkError("eglDestroyContext");

			this.current.context = EGL10.EGL_NO_CONTEXT;
			LogCategory.DISPLAY
					.log(LogLevel.DEBUG,
							String.format("[tid=%d] OperaGLSurfaceView: EGLContext destroyed",
									Thread.currentThread().getId()));
		}
	}

	public final void createSurface() {
		if (this.current.surface != EGL10.EGL_NO_SURFACE) {
			this.egl.eglDestroySurface(this.current.display, this.current.surface); // TODO: can be null when surface was lost..
			this.checkError("eglDestroySurface");

			this.current.surface = EGL10.EGL_NO_SURFACE;
			LogCategory.DISPLAY
					.log(LogLevel.DEBUG,
							String.format("[tid=%d] OperaGLSurfaceView: EGLSurface destroyed",
									Thread.currentThread().getId()));
		}

		try {
			// A window surface needs the native window; without one, a 1x1 pbuffer gives the
			// context something to bind to, which is why chooseConfig requires both the pbuffer
			// and window bits.
			if (this.nativeWindow != null) {
				this.current.surface =
						this.egl.eglCreateWindowSurface(this.current.display, this.config,
								this.nativeWindow, null);
			} else {
				this.current.surface =
						this.egl.eglCreatePbufferSurface(this.current.display, this.config,
								new int[] { EGL14.EGL_WIDTH, 1, EGL14.EGL_HEIGHT, 1,
										EGL14.EGL_NONE });
			}
		} catch (RuntimeException e) {
			LogCategory.DISPLAY.log(LogLevel.WARNING, "Exception from OpenGL thread: " + e.getMessage());
		}
		this.checkError("eglSurface");

		/* TODO... what happens if the surface could not be created? */

		if (this.current.surface != EGL10.EGL_NO_SURFACE) {
			LogCategory.DISPLAY.log(LogLevel.DEBUG,
					String.format("[tid=%d] OperaGLSurfaceView: EGLSurface created", Thread
							.currentThread().getId()));
		}
	}

	/**
	 * Debug dump of selected attributes of one config; because the names sit in a HashMap the
	 * lines come out in no fixed order, and attributes the query cannot read are skipped.
	 */
	private static void logConfig(EGLDisplay display, EGLConfig config, String name) {
		EGL10 egl = (EGL10) EGLContext.getEGL();
		Map<Integer, String> attribMap = new HashMap<Integer, String>();
				
		attribMap.put(EGL14.EGL_CONFIG_ID, "EGL_CONFIG_ID");
		attribMap.put(EGL14.EGL_CONFIG_CAVEAT, "EGL_CONFIG_CAVEAT");
		attribMap.put(EGL14.EGL_BUFFER_SIZE, "EGL_BUFFER_SIZE");
		attribMap.put(EGL14.EGL_ALPHA_SIZE, "EGL_ALPHA_SIZE");
		attribMap.put(EGL14.EGL_BLUE_SIZE, "EGL_BLUE_SIZE");
		attribMap.put(EGL14.EGL_GREEN_SIZE, "EGL_GREEN_SIZE");
		attribMap.put(EGL14.EGL_RED_SIZE, "EGL_RED_SIZE");
		attribMap.put(EGL14.EGL_ALPHA_SIZE, "EGL_ALPHA_SIZE");
		attribMap.put(EGL14.EGL_DEPTH_SIZE, "EGL_DEPTH_SIZE");
		attribMap.put(EGL14.EGL_STENCIL_SIZE, "EGL_STENCIL_SIZE");
		attribMap.put(EGL14.EGL_SURFACE_TYPE, "EGL_SURFACE_TYPE");
		attribMap.put(EGL14.EGL_TRANSPARENT_TYPE, "EGL_TRANSPARENT_TYPE");
		attribMap.put(EGL14.EGL_RENDERABLE_TYPE, "EGL_RENDERABLE_TYPE");
		int[] value = new int[1];

		LogCategory.DISPLAY.log(LogLevel.DEBUG, "===== " + name + " =====");
		for (Map.Entry<Integer, String> entry : attribMap.entrySet()) {
			if (egl.eglGetConfigAttrib(display, config, entry.getKey(), value))
				LogCategory.DISPLAY
						.log(LogLevel.DEBUG, String.format("    %s: %d", entry.getValue(), value[0]));
		}
	}

	/**
	 * Keeps, in input order, the configs whose every listed attribute exactly equals the paired
	 * value; a config whose attribute can't be read is dropped. An empty or mismatched filter or a
	 * null list throws IllegalArgumentException.
	 */
	private static List<EGLConfig> filterConfigs(EGLDisplay display, List<EGLConfig> inputConfig,
			int[] filterNames, int[] filterValues) {
		EGL10 egl = (EGL10) EGLContext.getEGL();
		if (filterNames.length == 0 || filterNames.length != filterValues.length
				|| inputConfig == null)
			throw new IllegalArgumentException();

		List<EGLConfig> outputConfig = new ArrayList<EGLConfig>();
		int[] value = new int[1];
		boolean matching;

		// Checking all configs.
		for (EGLConfig config : inputConfig) {
			matching = true;
			for (int i = 0; i < filterNames.length; i++)
				if (!egl.eglGetConfigAttrib(display, config, filterNames[i], value)
						|| (value[0] != filterValues[i])) {
					matching = false;
					break;
				}
			if (matching)
				outputConfig.add(config);
		}

		return outputConfig;
	}

	private EGLConfig chooseConfig(EGLDisplay display, int alphaSize, int blueSize, int greenSize,
			int redSize) throws OperaException {
		EGL10 egl = (EGL10) EGLContext.getEGL();
		// eglChooseConfig treats these sizes as minimums, so it can return configs with more bits;
		// filterConfigs picks out the exact matches afterwards.
		int[] configAttribs = new int[] {
				EGL14.EGL_ALPHA_SIZE, alphaSize, EGL14.EGL_BLUE_SIZE, blueSize, EGL14.EGL_GREEN_SIZE,
				greenSize, EGL14.EGL_RED_SIZE, redSize, EGL14.EGL_DEPTH_SIZE, 0, EGL14.EGL_STENCIL_SIZE, 0,
				EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT | EGL14.EGL_WINDOW_BIT, // We want both.
				EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, // We want ES2
				EGL14.EGL_NONE };

		int[] num_config = new int[1];
		// The first pass, with a null array, only counts the matches into num_config; the second
		// pass fills an array of that size.
		boolean chooseConfig =
				egl.eglChooseConfig(display, configAttribs, null, 0, num_config);
		if (!this.checkError("eglChooseConfig") || !chooseConfig)
			throw new OperaException("Error in eglChooseConfig");

		int numConfigs = num_config[0];
		if (numConfigs <= 0)
			throw new OperaException("No EGLConfig found");

		EGLConfig[] configs = new EGLConfig[numConfigs];
		chooseConfig = egl.eglChooseConfig(display, configAttribs, configs, numConfigs, num_config);
		if (!this.checkError("eglChooseConfig") || !chooseConfig)
			throw new OperaException("Error in eglChooseConfig");

		List<EGLConfig> allConfigsList = Arrays.asList(configs);
		LogCategory.DISPLAY.log(LogLevel.DEBUG,
				String.format("[tid=%d] OperaGLSurfaceView.chooseEGLConfig: %d configs", Thread
						.currentThread().getId(), allConfigsList.size()));

		// Filtering on color size.
		List<EGLConfig> filteredConfigs =
				filterConfigs(display, allConfigsList, new int[] { EGL14.EGL_ALPHA_SIZE, EGL14.EGL_BLUE_SIZE,
						EGL14.EGL_GREEN_SIZE, EGL14.EGL_RED_SIZE }, new int[] { alphaSize, blueSize, greenSize,
						redSize, });
		LogCategory.DISPLAY.log(LogLevel.DEBUG,
				String.format(
						"[tid=%d] OperaGLSurfaceView.chooseEGLConfig: %d configs matching color size",
						Thread.currentThread().getId(), filteredConfigs.size()));
		// Falls back whenever EGL found anything. With no exact color match, the first EGL config
		// is used; with color matches but none having zero depth and stencil, the first color
		// match is used. For example, asking for 565 when EGL offers only 8888 configs returns the
		// first 8888 config.
		if (filteredConfigs.size() == 0) {
			logConfig(display, allConfigsList.get(0), "Chosen EGLConfig");
			return allConfigsList.get(0);
		}

		// Filtering on depth + stencil size.
		List<EGLConfig> depthStencilConfigs =
				filterConfigs(display, filteredConfigs, new int[] { EGL14.EGL_DEPTH_SIZE, EGL14.EGL_STENCIL_SIZE },
						new int[] { 0, 0 });
		LogCategory.DISPLAY
				.log(LogLevel.DEBUG,
						String.format(
								"[tid=%d] OperaGLSurfaceView.chooseEGLConfig: %d configs matching depth/stencil size",
								Thread.currentThread().getId(), depthStencilConfigs.size()));
		if (depthStencilConfigs.size() == 0) {
			logConfig(display, filteredConfigs.get(0), "Chosen EGLConfig");
			return filteredConfigs.get(0);
		}

		logConfig(display, depthStencilConfigs.get(0), "Chosen EGLConfig");
		return depthStencilConfigs.get(0);
	}

	public final void destroySurface() {
		// Unbinds the context from this thread before destroying the surface, if this surface is
		// still current there; a context that releaseCurrent restored stays. The context itself
		// is kept.
		if (this.current.surface.equals(this.egl.eglGetCurrentSurface(EGL10.EGL_DRAW))) {
			this.egl.eglMakeCurrent(
					this.current.display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE,
					EGL10.EGL_NO_CONTEXT);
			this.checkError("eglMakeCurrent");
		}
		// The surface is destroyed even when it was not current; afterwards current.surface is
		// EGL_NO_SURFACE, so isCurrent returns false until createSurface runs again.
		this.egl.eglDestroySurface(this.current.display, this.current.surface);
		this.checkError("eglDestroySurface");

		this.current.surface = EGL10.EGL_NO_SURFACE;
		LogCategory.DISPLAY.log(LogLevel.DEBUG,
				String.format("[tid=%d] OperaGLSurfaceView: EGLSurface destroyed",
						Thread.currentThread().getId()));
	}

	/**
	 * Meant to run after makeCurrent, because glGetString reads from the context current on this
	 * thread. Spaces are replaced so that each extension is logged on its own indented line.
	 */
	public final void logExtensions() {
		String eglExtensions = this.egl.eglQueryString(this.current.display, EGL14.EGL_EXTENSIONS);
		if (eglExtensions != null)
			LogCategory.DISPLAY.log(LogLevel.DEBUG,
					String.format("[tid=%d] EGL_EXTENSIONS=%s", Thread.currentThread().getId(),
							eglExtensions.replace(" ", "\n\t")));

		String esExtensions = GLES20.glGetString(GLES20.GL_EXTENSIONS);
		if (esExtensions != null)
			LogCategory.DISPLAY.log(LogLevel.DEBUG,
					String.format("[tid=%d] GLES20_EXTENSIONS=%s", Thread.currentThread().getId(),
							esExtensions.replace(" ", "\n\t")));

		LogCategory.DISPLAY
				.log(LogLevel.DEBUG, String.format("[tid=%d] OperaGLSurfaceView: EGLContext is now current",
						Thread.currentThread().getId()));
	}

	/**
	 * eglGetError reports and resets the last EGL error on this thread, so this must come directly
	 * after the call it checks; it returns true only for EGL_SUCCESS.
	 */
	private boolean checkError(String message) {
		int error = this.egl.eglGetError();
		if (error != EGL10.EGL_SUCCESS) {
			LogCategory.DISPLAY.log(LogLevel.DEBUG,
					String.format("[tid=%d] OperaGLSurfaceView: EGL ERROR in '%s' 0x%X", Thread
							.currentThread().getId(), message, error));
		}

		return (error == EGL10.EGL_SUCCESS);
	}

	// Test whether we can use OES_EGL_image_external.
	public static boolean supportsExternalImage() {
		if (imageExternalChecked)
			return imageExternalSupported;

		try {
			// The throwaway helper has no native window, so the surface it creates is a 1x1
			// pbuffer.
			EglHelper egl = new EglHelper();
			egl.initDisplay();
			egl.createContext();
			egl.createSurface();

			try {
				egl.makeCurrent();
				String extensions = GLES20.glGetString(GLES20.GL_EXTENSIONS);
				if (extensions != null && extensions.contains("GL_OES_EGL_image_external")) {
					imageExternalSupported = true;
				}
			} finally {
				// Runs even if the query throws: it unbinds, destroys the surface and then the
				// context, so nothing from the probe stays behind.
				egl.releaseCurrent();
				egl.destroySurface();
				egl.destroyContext();
			}
		} catch (OperaException e) {
			// initDisplay throws OperaException when EGL can't be set up, and the answer then
			// stays false.
			LogCategory.DISPLAY.log(LogLevel.DEBUG, "Unable to create Egl display: " + e);
		}

		// Marked as checked after both success and OperaException, so a failed probe is not
		// retried.
		imageExternalChecked = true;
		return imageExternalSupported;
	}

}
