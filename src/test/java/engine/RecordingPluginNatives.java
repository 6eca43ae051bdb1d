package engine;

import com.opera.core.bridge.PluginNatives;

import java.util.List;
import java.util.Vector;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Keeps the plugin instances the engine is told to destroy (c), in order. */
@Implements(PluginNatives.class)
public class RecordingPluginNatives {
	public static final List<Long> destroyed = new Vector<Long>();

	@Implementation
	protected static void c(long instanceId) {
		destroyed.add(instanceId);
	}
}
