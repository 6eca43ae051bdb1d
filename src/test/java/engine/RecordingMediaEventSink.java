/*
 * Shadows the one media event native of MediaEventSink and keeps each event as a line in a shared
 * copy-on-write list.
 */
package engine;

import com.opera.core.bridge.MediaEventSink;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Records the media events the engine is handed, as "playerId:event:value".
 */
@Implements(MediaEventSink.class)
public class RecordingMediaEventSink {
	public static final List<String> events = new CopyOnWriteArrayList<String>();

	@Implementation
	protected static void onMediaEvent(int playerId, int event, int value) {
		// Player 3, event 1, value 0 gives "3:1:0".
		events.add(playerId + ":" + event + ":" + value);
	}
}
