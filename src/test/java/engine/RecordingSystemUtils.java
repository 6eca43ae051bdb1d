/*
 * Shadows one native of SystemUtils so the picked-file result it gets is kept in a plain static
 * list.
 */
package engine;

import com.opera.shell.SystemUtils;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Keeps the picked-file results handed to the engine (a), as "request result path". */
@Implements(SystemUtils.class)
public class RecordingSystemUtils {
	public static final List<String> results = new ArrayList<String>();

	@Implementation
	protected static void a(int requestCode, int resultCode, String path) {
		// Request 1, result -1 and path "/a" give "1 -1 /a"; a null path shows as "null".
		results.add(requestCode + " " + resultCode + " " + path);
	}
}
