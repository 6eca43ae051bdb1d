/*
 * Shadows the chmod native of DeviceNatives and records only the calls that restrict a path. Tests
 * read restricted to check which paths were locked and in what order.
 */
package engine;

import com.opera.core.bridge.DeviceNatives;

import java.util.List;
import java.util.Vector;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Keeps the paths the engine is asked to chmod 0700 (448), in order. */
@Implements(DeviceNatives.class)
public class RecordingDeviceNatives {
	public static final List<String> restricted = new Vector<String>();

	@Implementation
	protected static void a(String path, int mode) {
		// Any other mode is dropped without a trace.
		if (mode == 448) {
			restricted.add(path);
		}
	}
}
