/*
 * Drives TwoFingerGestureHandler directly with two-finger events. A drag starts on the second
 * event of a gesture at the fingers' middle. Later changes are sent only when the span moves by 4
 * pixels or more, and a second finger lifting ends the drag. A cancel or a tick drops a gesture
 * that has not started yet.
 */
package com.opera.bream;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;

import engine.RecordingNativeBridge;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingNativeBridge.class)
public class TwoFingerGestureHandlerTest {
	/**
	 * The action for pointer index 1 going up, with the index packed above the action bits.
	 */
	private static final int SECOND_UP = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);

	@Before
	public void forgetEarlierCalls() {
		// The recording is static and shared across tests, so it is cleared before each one.
		RecordingNativeBridge.calls.clear();
	}

	@Test
	public void twoFingersStartADragAtTheirMiddleAndSpanChangesUnder4PixelsAreDropped() {
		TwoFingerGestureHandler handler = new TwoFingerGestureHandler();
		handler.handleTouch(Fingers.at(100, MotionEvent.ACTION_MOVE, 100, 100, 130, 140)); // span 50
		// The drag starts on this second event at the middle, (100+130)/2 = 115 and (100+140)/2 =
		// 120, with a span of about 50.8 recorded as 50.
		handler.handleTouch(Fingers.at(110, MotionEvent.ACTION_MOVE, 100, 100, 130, 141));
		// A span of about 52.8 differs from the recorded 50 by under 4, so no call is made.
		handler.handleTouch(Fingers.at(120, MotionEvent.ACTION_MOVE, 100, 100, 132, 142)); // span 53
		// Span 100 is recorded while the focus stays at 115,120, though the fingers' middle is now
		// 130,140.
		handler.handleTouch(Fingers.at(130, MotionEvent.ACTION_MOVE, 100, 100, 160, 180)); // span 100
		// The second finger lifting ends the drag with phase 2 at the last span.
		handler.handleTouch(Fingers.at(140, SECOND_UP, 100, 100, 160, 180));
		assertEquals(Arrays.asList("drag 0 115 120 50 110", "drag 1 115 120 100 130", "drag 2 115 120 100 140"),
				RecordingNativeBridge.calls);
	}

	@Test
	public void aCancelOrATickDropsAGestureNotYetStarted() {
		TwoFingerGestureHandler handler = new TwoFingerGestureHandler();
		handler.handleTouch(Fingers.at(100, MotionEvent.ACTION_MOVE, 100, 100, 130, 140));
		// The cancel drops the gesture begun at 100, so no drag ever starts from it.
		handler.handleTouch(Fingers.at(110, MotionEvent.ACTION_CANCEL, 100, 100, 130, 140));
		handler.handleTouch(Fingers.at(120, MotionEvent.ACTION_MOVE, 0, 0, 30, 40));
		// The tick likewise drops the gesture begun at 120.
		handler.tick();
		handler.handleTouch(Fingers.at(130, MotionEvent.ACTION_MOVE, 0, 0, 60, 80));
		// Only now does a drag start, carrying the middle and span of the event at 130, (30,40)
		// and 100, with this event's time.
		handler.handleTouch(Fingers.at(140, MotionEvent.ACTION_MOVE, 0, 0, 90, 120));
		assertEquals(Arrays.asList("drag 0 30 40 100 140"), RecordingNativeBridge.calls);
	}
}
