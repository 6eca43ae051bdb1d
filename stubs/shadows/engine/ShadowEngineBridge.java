package engine;

import com.opera.bream.jni.EngineBridge;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Engine stand-in: the delay the engine asks for between two passes of its thread (0 would run
 * the passes back to back forever).
 */
@Implements(EngineBridge.class)
public class ShadowEngineBridge {
	@Implementation
	protected static int g() {
		return 50;
	}
}
