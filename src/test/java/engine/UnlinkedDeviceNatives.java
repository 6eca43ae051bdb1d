/*
 * Shadows the buffer-size native of DeviceNatives with one that always fails with a link error.
 */
package engine;

import com.opera.core.bridge.DeviceNatives;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test host: the engine's library did not link, so its first native call at startup fails as it
 * does on a device.
 */
@Implements(DeviceNatives.class)
public class UnlinkedDeviceNatives {
	@Implementation
	protected static int a(int maxBufferBytes) {
		// UnsatisfiedLinkError is an Error, so callers that catch only Exception let it through.
		throw new UnsatisfiedLinkError("No implementation found for int com.opera.core.bridge.DeviceNatives.a(int)");
	}
}
