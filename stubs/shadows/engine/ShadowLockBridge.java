package engine;

import com.opera.bream.jni.LockBridge;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Engine stand-in for the poll threads' epoll: creation succeeds, and a poll with nothing to wait
 * for sleeps a little, as an epoll wait with no events would, instead of returning at once.
 */
@Implements(LockBridge.class)
public class ShadowLockBridge {
	@Implementation
	protected static boolean a() {
		return true;
	}

	@Implementation
	protected static void b() {
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
