/*
 * Checks that before startup finishes, the engine view consumes every touch, trackball and key
 * event by returning true, yet forwards none of them: the recorded native bridge stays empty.
 */
package com.opera.bream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.drarino.mobile.DrarinoActivity;
import com.opera.BaseOpera;

import engine.RecordingNativeBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingNativeBridge.class)
public class InputBeforeStartTest {
	@Test
	public void inputBeforeStartupIsSwallowed() {
		// created and resumed, but its surface never came, so startup has not finished
		BreamSurfaceView view = Robolectric.buildActivity(DrarinoActivity.class).setup().get().getEngine();
		// Guards the precondition: had startup finished, an empty call list would prove nothing.
		assertFalse(BaseOpera.isStarted());

		// True means the view consumed the event, and with no bridge call that is the swallowing
		// under test.
		assertTrue(view.dispatchTouchEvent(Fingers.at(1000, MotionEvent.ACTION_DOWN, 10, 20)));
		assertTrue(view.dispatchTrackballEvent(MotionEvent.obtain(0, 1010, MotionEvent.ACTION_DOWN, 0, 0, 0)));
		assertTrue(view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP)));
		assertTrue(view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_UP)));
		// Both the key down and the key up are dropped, not only presses.
		assertEquals(Collections.emptyList(), RecordingNativeBridge.calls);
	}
}
