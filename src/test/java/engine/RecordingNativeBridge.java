package engine;

import com.opera.bream.jni.NativeBridge;

import java.util.List;
import java.util.Vector;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Keeps the engine's stop (g) and resume (f) calls, in order. */
@Implements(NativeBridge.class)
public class RecordingNativeBridge extends ShadowNativeBridge {
	public static final List<String> calls = new Vector<String>();

	@Implementation
	protected static void f() {
		calls.add("resume");
	}

	@Implementation
	protected static void g() {
		calls.add("stop");
	}
}
