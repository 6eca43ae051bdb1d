package engine;

import com.opera.bream.jni.NativeLibraries;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Engine stand-in: the engine checks each library file copied from the assets; with no engine
 * here every file passes (the default false would reject them all).
 */
@Implements(NativeLibraries.class)
public class ShadowNativeLibraries {
	@Implementation
	protected static boolean verify(String name) {
		return true;
	}
}
