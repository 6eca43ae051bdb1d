/*
 * Checks multi-touch forwarding. With multi-touch declared, each finger that goes down or moves
 * becomes its own touch call, with the pointer id last. A cancel lifts every finger still down at
 * its last known position. The recordings are filtered to touch calls only.
 */
package com.opera.bream;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.MotionEvent;

import com.drarino.mobile.AppHost;

import engine.RecordingNativeBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingNativeBridge.class)
public class MultiTouchTest {
	@Test
	public void eachPointerReachesTheEngineAndACancelLiftsThemAll() {
		// Declares multi-touch support before the app starts, as a multi-touch device would.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH, true);
		BreamSurfaceView view = AppHost.start(new Intent(Intent.ACTION_MAIN)).get().getEngine();
		RecordingNativeBridge.calls.clear();

		view.dispatchTouchEvent(Fingers.at(1000, MotionEvent.ACTION_DOWN, 10, 20));
		// Pointer index 1 goes down and is recorded as action 0, like the first finger, with id 1
		// in the last field.
		view.dispatchTouchEvent(Fingers.at(1010, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
				10, 20, 50, 60));
		// only the second finger moved
		view.dispatchTouchEvent(Fingers.at(1020, MotionEvent.ACTION_MOVE, 10, 20, 55, 60));
		// The cancel carries zeros, yet the expected list lifts each finger with action 2 at its
		// last place: 10,20 and 55,60.
		view.dispatchTouchEvent(Fingers.at(1030, MotionEvent.ACTION_CANCEL, 0, 0, 0, 0));

		List<String> touches = new ArrayList<String>();
		// Other kinds of calls are filtered out so that only touches are compared.
		for (String call : RecordingNativeBridge.calls) {
			if (call.startsWith("touch")) {
				touches.add(call);
			}
		}
		assertEquals(Arrays.asList("touch 0 10 20 0 1000 0", "touch 0 50 60 0 1010 1", "touch 1 55 60 0 1020 1",
				"touch 2 10 20 0 1030 0", "touch 2 55 60 0 1030 1"), touches);
	}
}
