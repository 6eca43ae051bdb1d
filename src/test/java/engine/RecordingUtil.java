/*
 * Shadows three natives of Util so that each call leaves one named line in a Vector, in call
 * order.
 */
package engine;

import com.opera.bream.jni.Util;

import java.util.List;
import java.util.Vector;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Keeps the engine's pause (c), save-state (b) and memory-level (a(int)) calls, in order. */
@Implements(Util.class)
public class RecordingUtil {
	public static final List<String> calls = new Vector<String>();

	@Implementation
	protected static void c() {
		calls.add("pause");
	}

	@Implementation
	protected static void b() {
		calls.add("save");
	}

	@Implementation
	protected static void a(int level) {
		// A level of 15 gives "memory 15".
		calls.add("memory " + level);
	}
}
