/*
 * Shadows both entries of MediaLauncher. Each keeps the url it is handed in its own shared list,
 * in the order the calls came.
 */
package engine;

import com.opera.bream.jni.MediaLauncher;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Test side: records what MediaLauncher's entries were handed (a: opened media, b: referrers). */
@Implements(MediaLauncher.class)
public class RecordingMediaLauncher {
	public static final List<String> opened = new CopyOnWriteArrayList<String>();
	public static final List<String> referrers = new CopyOnWriteArrayList<String>();

	@Implementation
	protected static void a(String url) {
		// The url is kept as given, null included.
		opened.add(url);
	}

	@Implementation
	protected static void b(String url) {
		referrers.add(url);
	}
}
