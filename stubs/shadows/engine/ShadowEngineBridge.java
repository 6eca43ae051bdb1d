package engine;

import com.opera.bream.jni.EngineBridge;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Engine stand-in: the delay the engine asks for between two passes of its thread (0 would run
 * the passes back to back forever), and the answer to a main-thread poll pass: -1, nothing left to
 * poll for (0 would repost the pass at once forever once the activity restarts the engine).
 */
@Implements(EngineBridge.class)
public class ShadowEngineBridge {
	@Implementation
	protected static int g() {
		return 50;
	}

	@Implementation
	protected static int f() {
		return -1;
	}
}
