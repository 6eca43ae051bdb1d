package engine;

import com.opera.bream.jni.NativeBridge;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Engine stand-in: the engine has a frame ready to paint (with none, the first paint that hides
 * the splash is retried every 10 ms forever).
 */
@Implements(NativeBridge.class)
public class ShadowNativeBridge {
	@Implementation
	protected static boolean a() {
		return true;
	}
}
