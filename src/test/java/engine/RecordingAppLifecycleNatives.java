/*
 * A Robolectric shadow that replaces the natives of AppLifecycleNatives: each overload appends one
 * line to a shared list, tagged location, cell, wifi, sensor or accuracy. Tests read calls to see
 * what the app handed over. The list is static and is never cleared here, so a test that needs a
 * fresh record must clear it first.
 */
package engine;

import com.opera.core.bridge.AppLifecycleNatives;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Test side: records what the app hands the engine about location, cells, Wi-Fi and sensors. */
@Implements(AppLifecycleNatives.class)
public class RecordingAppLifecycleNatives {
	/**
	 * The list is copy-on-write, so calls arriving on other threads can be added while a test
	 * iterates it.
	 */
	public static final List<String> calls = new CopyOnWriteArrayList<>();

	@Implementation
	protected static void a(boolean hasAlt, boolean hasBearing, boolean hasSpeed, boolean hasAcc, double lat, double lon, double alt, float acc, float bearing, float speed) {
		// Doubles print by Java's rules, so a latitude of 1 shows as "1.0".
		calls.add("location " + hasAlt + " " + hasBearing + " " + hasSpeed + " " + hasAcc + " " + lat + " " + lon + " " + alt + " " + acc + " " + bearing + " " + speed);
	}

	@Implementation
	protected static void a(int type, String operator, int simMnc, int simMcc, long cellId, int areaCode, int netMnc, int netMcc, int signal, int quality) {
		calls.add("cell " + type + " " + operator + " " + simMnc + " " + simMcc + " " + cellId + " " + areaCode + " " + netMnc + " " + netMcc + " " + signal + " " + quality);
	}

	@Implementation
	protected static void a(String wifi) {
		calls.add("wifi " + wifi);
	}

	@Implementation
	protected static void sensorChanged(long key, int type, float[] values, long timestamp) {
		// The values array prints as "[1.0, 2.5]" style, so later changes to the array don't alter
		// the line.
		calls.add("sensor " + key + " " + type + " " + Arrays.toString(values) + " " + timestamp);
	}

	@Implementation
	protected static void sensorAccuracyChanged(long key, int type, int accuracy) {
		calls.add("accuracy " + key + " " + type + " " + accuracy);
	}
}
