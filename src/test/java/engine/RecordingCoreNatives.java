/*
 * Shadows the natives of CoreNatives so that each call lands in its own static list. Tests read
 * those lists and can flatten the size lists with sizes. The lists are plain ArrayLists and are
 * never cleared here.
 */
package engine;

import com.opera.core.bridge.CoreNatives;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Records what the camera code hands the engine through CoreNatives' natives.
 */
@Implements(CoreNatives.class)
public class RecordingCoreNatives {
	public static final List<int[]> pictureSizes = new ArrayList<>();
	public static final List<int[]> previewSizes = new ArrayList<>();
	public static final List<Long> callbacks = new ArrayList<>();
	/** reportCapture calls as "requestId resultCode path errorCode". */
	public static final List<String> captures = new ArrayList<>();

	/** setPictureSizes */
	@Implementation
	protected static void a(int[] sizes) {
		// The array itself is kept, not a copy, so a caller that reuses it later changes what was
		// recorded.
		pictureSizes.add(sizes);
	}

	/** setPreviewSizes */
	@Implementation
	protected static void b(int[] sizes) {
		previewSizes.add(sizes);
	}

	/** notifyCallback */
	@Implementation
	protected static void a(long id) {
		callbacks.add(id);
	}

	/** reportCapture */
	@Implementation
	protected static void a(long requestId, long resultCode, String path, int errorCode) {
		captures.add(requestId + " " + resultCode + " " + path + " " + errorCode);
	}

	/**
	 * Joins the arrays with no separator: [[640,480],[320,240]] gives "[640, 480][320, 240]", and
	 * an empty list gives "".
	 */
	public static String sizes(List<int[]> calls) {
		StringBuilder b = new StringBuilder();
		for (int[] call : calls) {
			b.append(Arrays.toString(call));
		}
		return b.toString();
	}
}
