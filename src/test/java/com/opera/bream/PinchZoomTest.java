/*
 * Checks that zoom gestures become drag calls. Entries hold the phase (0 start, 1 change, 2 end),
 * focus x and y, span and time. A two-finger pinch starts on its first move, records only large
 * span changes and ends when a finger lifts. A one-finger double-tap-and-drag zoom starts and ends
 * in a single event, at that event's time.
 */
package com.opera.bream;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.drarino.mobile.AppHost;

import engine.RecordingNativeBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingNativeBridge.class)
public class PinchZoomTest {
	@Test
	public void aPinchOrAOneFingerZoomStartsAndEndsADragAtItsFocusOnTheEventClock() {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH, true);
		BreamSurfaceView view = AppHost.start(new Intent(Intent.ACTION_MAIN)).get().getEngine();
		RecordingNativeBridge.calls.clear();

		// Pointer index 1 is packed above the action bits, so these are the second finger's down
		// and up.
		int secondDown = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
		int secondUp = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
		view.dispatchTouchEvent(Fingers.at(1000, MotionEvent.ACTION_DOWN, 200, 300));
		view.dispatchTouchEvent(Fingers.at(1010, secondDown, 200, 300, 400, 300));
		// Fingers at 180 and 420 give a span of 240 around focus 300,300, and the drag starts
		// here.
		view.dispatchTouchEvent(Fingers.at(1020, MotionEvent.ACTION_MOVE, 180, 300, 420, 300));
		// The span grows only from 240 to 242, so no entry is made.
		view.dispatchTouchEvent(Fingers.at(1030, MotionEvent.ACTION_MOVE, 179, 300, 421, 300));
		// A span of 300 is recorded as a change, and the focus is still 300,300.
		view.dispatchTouchEvent(Fingers.at(1040, MotionEvent.ACTION_MOVE, 150, 300, 450, 300));
		view.dispatchTouchEvent(Fingers.at(1050, secondUp, 150, 300, 450, 300));
		view.dispatchTouchEvent(Fingers.at(1060, MotionEvent.ACTION_UP, 150, 300));

		assertEquals(Arrays.asList("drag 0 300 300 240 1020", "drag 1 300 300 300 1040", "drag 2 300 300 300 1050"), drags());

		// One finger: double tap, then drag down. The zoom it starts ends at once, on the events' clock.
		RecordingNativeBridge.calls.clear();
		long[] times = new long[4];
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE};
		for (int i = 0; i < 4; i++) {
			// Each event is stamped with the advanced uptime, so event times and the system clock
			// agree and the expected end time is exactly times[3].
			ShadowSystemClock.advanceBy(Duration.ofMillis(100));
			times[i] = SystemClock.uptimeMillis();
			view.dispatchTouchEvent(Fingers.at(times[i], actions[i], 200, i < 3 ? 300 : 360));
		}

		// A 60-pixel drag down, from 300 to 360, is recorded with span 120 at focus 200,300, and
		// start and end share times[3].
		assertEquals(Arrays.asList("drag 0 200 300 120 " + times[3], "drag 2 200 300 120 " + times[3]), drags());
	}

	/**
	 * Keeps only the drag entries, in recorded order.
	 */
	private static List<String> drags() {
		List<String> drags = new ArrayList<String>();
		for (String call : RecordingNativeBridge.calls) {
			if (call.startsWith("drag")) {
				drags.add(call);
			}
		}
		return drags;
	}
}
