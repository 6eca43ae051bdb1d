/*
 * Shadows the plugin natives of PluginNatives. Pause, hidden, touch, key and stopped calls add a
 * "name:id:args" line to calls. Destroy calls add the instance id to a separate destroyed list, so
 * tests can check each on its own.
 */
package engine;

import com.opera.core.bridge.PluginNatives;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Records the plugin calls the engine is handed: pause, hidden, touch, key and fullscreen stopped, as
 * "name:id:args"; and the instances it is told to destroy, in order.
 */
@Implements(PluginNatives.class)
public class RecordingPluginNatives {
	public static final List<String> calls = new CopyOnWriteArrayList<String>();
	public static final List<Long> destroyed = new CopyOnWriteArrayList<Long>();

	@Implementation
	protected static void a(long id, boolean paused) {
		calls.add("pause:" + id + ":" + paused);
	}

	@Implementation
	protected static void b(long id, boolean hidden) {
		calls.add("hidden:" + id + ":" + hidden);
	}

	@Implementation
	protected static void a(long id, int x, int y, int action) {
		// Id 1 at 10,20 with action 0 gives "touch:1:10,20,0".
		calls.add("touch:" + id + ":" + x + "," + y + "," + action);
	}

	@Implementation
	protected static void a(long id, int action, int keyCode, int unused, boolean alt, boolean shift, int repeat, int unicode) {
		// Only the action and key code are kept; the modifiers, repeat count and unicode value are
		// dropped.
		calls.add("key:" + id + ":" + action + "," + keyCode);
	}

	@Implementation
	protected static void a(long id) {
		calls.add("stopped:" + id);
	}

	@Implementation
	protected static void c(long instanceId) {
		// Destroyed ids go to their own list, not to calls.
		destroyed.add(instanceId);
	}
}
