package engine;

import com.opera.bream.jni.EngineBridge;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Engine stand-in: the delay the engine asks for between two passes of its thread (0 would run
 * the passes back to back forever), and its answer to a poll on the UI thread: -1, nothing
 * pending (0 would repost the poll at once forever, so the main thread never idles).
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
