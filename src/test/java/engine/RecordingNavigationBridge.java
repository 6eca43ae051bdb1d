/*
 * Shadows the navigation entries of NavigationBridge and keeps an "open", "search" or "player"
 * line per call in a plain static list.
 */
package engine;

import com.opera.bream.jni.NavigationBridge;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Keeps every call into the engine's navigation entry points, in order. */
@Implements(NavigationBridge.class)
public class RecordingNavigationBridge extends ShadowNavigationBridge {
	public static final List<String> calls = new ArrayList<String>();

	@Implementation
	protected static void a(String url) {
		// The parent shadow runs first, so its behaviour stays in force. If it throws, the open is
		// not recorded.
		ShadowNavigationBridge.a(url);
		calls.add("open " + url);
	}

	@Implementation
	protected static void b(String query) {
		calls.add("search " + query);
	}

	@Implementation
	protected static void a(String urlList, String logFile) {
		// The url list and log file are joined with a space, so "a b" and "c" read the same as "a"
		// and "b c".
		calls.add("player " + urlList + " " + logFile);
	}
}
