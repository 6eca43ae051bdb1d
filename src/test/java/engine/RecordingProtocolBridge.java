/*
 * Shadows both protocol entries of ProtocolBridge, adding one line per call to a shared
 * copy-on-write list.
 */
package engine;

import com.opera.shell.ProtocolBridge;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Keeps what the engine's protocol entries were handed: "load <url> <id>" and "cancel". */
@Implements(ProtocolBridge.class)
public class RecordingProtocolBridge {
	public static final List<String> calls = new CopyOnWriteArrayList<String>();

	@Implementation
	protected static void a() {
		calls.add("cancel");
	}

	@Implementation
	protected static void a(String url, int id) {
		calls.add("load " + url + " " + id);
	}
}
