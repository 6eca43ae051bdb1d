package engine;

import com.opera.bream.jni.BreamNativeSurface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Engine stand-in: the engine paints straight into the view's surface (it draws nothing here), so
 * the renderer's first paint succeeds.
 */
@Implements(BreamNativeSurface.class)
public class ShadowBreamNativeSurface {
	@Implementation
	protected static boolean isNativeSurfaceAvailable() {
		return true;
	}
}
