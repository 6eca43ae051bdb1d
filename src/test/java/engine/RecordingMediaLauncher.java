package engine;

import com.opera.bream.jni.MediaLauncher;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Keeps the referrers handed to the engine's referrer entry. */
@Implements(MediaLauncher.class)
public class RecordingMediaLauncher {
	public static final List<String> referrers = new CopyOnWriteArrayList<String>();

	@Implementation
	protected static void b(String url) {
		referrers.add(url);
	}
}
