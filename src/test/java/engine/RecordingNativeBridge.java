/*
 * Shadows NativeBridge on top of ShadowNativeBridge. Every entry here goes through record, which
 * writes the entry's name and its arguments as one line in a shared copy-on-write list. The input
 * entries all return false. The network, storage, resume and stop entries record just their name.
 * Tests read calls to check what was handed over and in what order.
 */
package engine;

import com.opera.bream.jni.NativeBridge;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Test side: records what NativeBridge's entries were handed, one line per call: the entry's name
 * and its arguments (input events; network and storage notices; the engine's stop and resume).
 */
@Implements(NativeBridge.class)
public class RecordingNativeBridge extends ShadowNativeBridge {
	public static final List<String> calls = new CopyOnWriteArrayList<String>();

	/**
	 * record("touch", 0, 10, 20, 0, 5, 1) gives "touch 0 10 20 0 5 1", and with no arguments just
	 * the name.
	 */
	private static void record(String entry, Object... args) {
		StringBuilder line = new StringBuilder(entry);
		for (Object arg : args) {
			line.append(' ').append(arg);
		}
		calls.add(line.toString());
	}

	@Implementation
	protected static boolean a(int action, int x, int y, int zero, int time, int pointer) {
		record("touch", action, x, y, zero, time, pointer);
		// Every input entry here answers false to its caller.
		return false;
	}

	@Implementation
	protected static boolean a(int type, int key, int unicode, int time) {
		record("key", type, key, unicode, time);
		return false;
	}

	@Implementation
	protected static void a(int x, int y, long time, int zero) {
		// The time argument is dropped, and zero is written after y: x 3, y 4, zero 0 gives
		// "trackball 3 4 0".
		record("trackball", x, y, zero);
	}

	@Implementation
	protected static boolean b(int type, int x, int y, int time) {
		record("motion", type, x, y, time);
		return false;
	}

	@Implementation
	protected static boolean a(int type, int x, int y, int span, int time) {
		record("drag", type, x, y, span, time);
		return false;
	}

	@Implementation
	protected static void b() {
		record("no network");
	}

	@Implementation
	protected static void c() {
		record("mobile");
	}

	@Implementation
	protected static void d() {
		record("wifi");
	}

	@Implementation
	protected static void e() {
		record("other network");
	}

	@Implementation
	protected static void h() {
		record("storage");
	}

	@Implementation
	protected static void f() {
		record("resume");
	}

	@Implementation
	protected static void g() {
		record("stop");
	}
}
