/*
 * Checks single-finger touch forwarding. Down, move, up and cancel become touch actions 0 to 3,
 * with coordinates as whole pixels and the event time. A move that stays within a pixel of the
 * last sent point is consumed but not forwarded.
 */
package com.opera.bream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.MotionEvent;

import com.drarino.mobile.AppHost;

import engine.RecordingNativeBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingNativeBridge.class)
public class TouchTest {
	@Test
	public void touchesReachTheEngineAndMovesWithinAPixelAreDropped() {
		BreamSurfaceView view = AppHost.start(new Intent(Intent.ACTION_MAIN)).get().getEngine();
		RecordingNativeBridge.calls.clear();

		// Coordinates are recorded as whole numbers: 10.2 becomes 10.
		assertTrue(view.dispatchTouchEvent(Fingers.at(1000, MotionEvent.ACTION_DOWN, 10.2f, 20f)));
		// The move is 0.7 by 0.5 pixels from the down; dispatch still returns true, yet the
		// expected list has no entry at 1010.
		assertTrue(view.dispatchTouchEvent(Fingers.at(1010, MotionEvent.ACTION_MOVE, 10.9f, 20.5f)));
		view.dispatchTouchEvent(Fingers.at(1020, MotionEvent.ACTION_MOVE, 30f, 40f));
		view.dispatchTouchEvent(Fingers.at(1030, MotionEvent.ACTION_UP, 30f, 40f));
		// A cancel after the up is still sent, as action 3, at its own position 31,40.
		view.dispatchTouchEvent(Fingers.at(1040, MotionEvent.ACTION_CANCEL, 31f, 40f));

		assertEquals(Arrays.asList("touch 0 10 20 0 1000 0", "touch 1 30 40 0 1020 0",
				"touch 2 30 40 0 1030 0", "touch 3 31 40 0 1040 0"), RecordingNativeBridge.calls);
	}
}
