/*
 * Shadows the two natives of TimerBridge in the same way as the resource recorder: connect answers
 * the id plus 1000, and each answer is recorded.
 */
package engine;

import com.opera.device.TimerBridge;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Test side: the engine's connect answers the id plus 1000; records each answer handed back. */
@Implements(TimerBridge.class)
public class RecordingTimerBridge {
	public static final List<String> calls = new CopyOnWriteArrayList<>();

	@Implementation
	protected static int a(long id) {
		// The cast comes before the addition, so id 5 gives 1005, and large ids lose their high
		// bits or wrap.
		return (int) id + 1000;
	}

	@Implementation
	protected static void a(long id, int result) {
		calls.add(id + " " + result);
	}
}
