/*
 * Shadows the three overloads of a on InputBridge. Each adds one space-separated line, tagged
 * action, closed or text, to a plain static list that is never cleared here.
 */
package engine;

import com.opera.bream.jni.InputBridge;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/** Test side: records what the native editor's entries in InputBridge were handed. */
@Implements(InputBridge.class)
public class RecordingInputBridge {
	public static final List<String> calls = new ArrayList<String>();

	@Implementation
	protected static void a(long editor, int action) {
		calls.add("action " + editor + " " + action);
	}

	@Implementation
	protected static void a(long editor, boolean modified, boolean deselect) {
		calls.add("closed " + editor + " " + modified + " " + deselect);
	}

	@Implementation
	protected static void a(long editor, String text, boolean always, boolean userInduced) {
		// Editor 5 with "hi", true, false gives "text 5 hi true false".
		calls.add("text " + editor + " " + text + " " + always + " " + userInduced);
	}
}
