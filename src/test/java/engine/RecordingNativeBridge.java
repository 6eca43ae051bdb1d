package engine;

import com.opera.bream.jni.NativeBridge;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Test side: records the network and storage notices the app hands the engine. */
@Implements(NativeBridge.class)
public class RecordingNativeBridge extends ShadowNativeBridge {
	public static final List<String> calls = new CopyOnWriteArrayList<>();

	@Implementation
	protected static void b() {
		calls.add("no network");
	}

	@Implementation
	protected static void c() {
		calls.add("mobile");
	}

	@Implementation
	protected static void d() {
		calls.add("wifi");
	}

	@Implementation
	protected static void e() {
		calls.add("other network");
	}

	@Implementation
	protected static void h() {
		calls.add("storage");
	}
}
