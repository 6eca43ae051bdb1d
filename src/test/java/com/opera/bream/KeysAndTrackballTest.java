/*
 * Drives the started engine view with d-pad, digit, letter and system keys, trackball events, and
 * mouse scroll and hover. It checks the exact ordered list of recorded bridge calls. Key entries
 * are action (0 down, 1 up), engine key, character and time. It then checks that media keys pause
 * and resume plugins.
 */
package com.opera.bream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.drarino.mobile.AppHost;
import com.opera.plugins.OperaPluginManager;

import engine.RecordingNativeBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/**
 * The qualifiers fix a 700 by 1400 dp screen at mdpi, so results do not vary with the default
 * device.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingNativeBridge.class, qualifiers = "w700dp-h1400dp-mdpi")
public class KeysAndTrackballTest {
	/**
	 * The down time and event time are both the given time, and a repeat count above 0 marks an
	 * auto-repeat.
	 */
	private static KeyEvent key(int action, int code, long time, int repeat) {
		return new KeyEvent(time, time, action, code, repeat);
	}

	@Test
	public void keysTrackballAndScrollReachTheEngine() {
		BreamSurfaceView view = AppHost.start(new Intent(Intent.ACTION_MAIN)).get().getEngine();
		// Startup's own calls are cleared so the list below holds only this test's input.
		RecordingNativeBridge.calls.clear();

		assertTrue(view.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT, 100, 0)));
		// a held d-pad key sends one down
		assertTrue(view.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT, 110, 1)));
		view.dispatchKeyEvent(key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_LEFT, 120, 0));
		// The digit 9 goes out as engine key 57 with character 57, its code point, on both down
		// and up.
		view.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_9, 130, 0));
		view.dispatchKeyEvent(key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_9, 140, 0));
		// a letter has no engine key: its character goes with key 0
		view.dispatchKeyEvent(key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A, 150, 0));
		// system keys are left to the system
		assertFalse(view.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP, 160, 0)));

		// A trackball press and release become key -12 down and up, at their own event times.
		view.dispatchTrackballEvent(trackball(200, MotionEvent.ACTION_DOWN, 0, 0));
		view.dispatchTrackballEvent(trackball(210, MotionEvent.ACTION_UP, 0, 0));
		// A trackball move is recorded with both offsets times 70: 0.1 gives 7 and -0.5 gives -35.
		view.dispatchTrackballEvent(trackball(220, MotionEvent.ACTION_MOVE, 0.1f, -0.5f));

		MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
		coords.setAxisValue(MotionEvent.AXIS_VSCROLL, 1f);
		coords.setAxisValue(MotionEvent.AXIS_HSCROLL, -1f);
		// Scroll axis values 1 and -1 arrive as motion type 0 with 100 and -200 at time 300.
		view.dispatchGenericMotionEvent(pointer(300, MotionEvent.ACTION_SCROLL, coords));
		coords = new MotionEvent.PointerCoords();
		coords.x = 33;
		coords.y = 44;
		// A hover move is motion type 1 and carries the pointer's own position, 33 and 44.
		view.dispatchGenericMotionEvent(pointer(310, MotionEvent.ACTION_HOVER_MOVE, coords));

		// The repeated down at 110 and the volume key have no entries; every other event appears
		// once, in dispatch order.
		assertEquals(Arrays.asList("key 0 2 0 100", "key 1 2 0 120", "key 0 57 57 130", "key 1 57 57 140",
				"key 1 0 97 150", "key 0 -12 0 200", "key 1 -12 0 210", "trackball 7 -35 0",
				"motion 0 100 -200 300", "motion 1 33 44 310"), RecordingNativeBridge.calls);

		// headset and play/pause keys pause and resume the plugins
		OperaPluginManager plugins = OperaPluginManager.getInstance(null);
		view.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK, 400, 0));
		assertTrue(plugins.isPaused());
		view.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, 410, 0));
		assertFalse(plugins.isPaused());
	}

	/**
	 * obtain sets no trackball source, so it is set here to match what a real trackball sends.
	 */
	private static MotionEvent trackball(long time, int action, float x, float y) {
		MotionEvent event = MotionEvent.obtain(0, time, action, x, y, 0);
		event.setSource(InputDevice.SOURCE_TRACKBALL);
		return event;
	}

	/**
	 * A single mouse pointer, since scroll and hover come as generic motion from a mouse source.
	 */
	private static MotionEvent pointer(long time, int action, MotionEvent.PointerCoords coords) {
		MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
		properties.toolType = MotionEvent.TOOL_TYPE_MOUSE;
		return MotionEvent.obtain(0, time, action, 1, new MotionEvent.PointerProperties[] {properties},
				new MotionEvent.PointerCoords[] {coords}, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_MOUSE, 0);
	}
}
