package engine;

import com.opera.bream.jni.NavigationBridge;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Engine stand-in for the open-URL entry point: prints and keeps what the engine is handed.
 */
@Implements(NavigationBridge.class)
public class ShadowNavigationBridge {
	public static final List<String> opened = new ArrayList<String>();

	@Implementation
	protected static void a(String url) {
		opened.add(url);
		System.out.println("engine: open URL " + url);
	}
}
