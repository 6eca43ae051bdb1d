package engine;

import com.opera.bream.jni.MediaLauncher;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/** Test side: records what MediaLauncher.a(String) was handed. */
@Implements(MediaLauncher.class)
public class RecordingMediaLauncher {
	public static final List<String> opened = new ArrayList<String>();

	@Implementation
	protected static void a(String url) {
		opened.add(url);
	}
}
