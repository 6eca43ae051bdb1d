/*
 * Shadows the text input natives of TextInputBridge. Commit, enter, delete, composing and type
 * calls each add one line to a plain static list that is never cleared here.
 */
package engine;

import com.opera.bream.jni.TextInputBridge;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/** Test side: records what TextInputBridge's natives were handed, one line per call. */
@Implements(TextInputBridge.class)
public class RecordingTextInputBridge {
	public static final List<String> calls = new ArrayList<String>();

	@Implementation
	protected static void a(String text) {
		calls.add("commit " + text);
	}

	@Implementation
	protected static void a() {
		calls.add("enter");
	}

	@Implementation
	protected static void b() {
		calls.add("delete");
	}

	@Implementation
	protected static void a(String text, int cursor, int start, int end) {
		// "ab" with cursor 2, start 0 and end 2 gives "composing ab 2 0 2".
		calls.add("composing " + text + " " + cursor + " " + start + " " + end);
	}

	@Implementation
	protected static void b(String text) {
		calls.add("type " + text);
	}
}
