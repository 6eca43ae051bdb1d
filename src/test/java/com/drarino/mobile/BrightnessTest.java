/*
 * Checks that the values the engine hands to SystemUtils.setActivityBrightness end up in the
 * window's screenBrightness attribute and that pausing and resuming keep the last value. It also
 * checks that, on certain device models, automatic brightness mode is switched off while the
 * activity is in front and restored on pause.
 */
package com.drarino.mobile;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.provider.Settings;

import com.opera.shell.SystemUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class BrightnessTest {
	private static float window(ActivityController<DrarinoActivity> controller) {
		// Reads the attribute directly from the window, so the test sees the value the platform
		// would apply.
		return controller.get().getWindow().getAttributes().screenBrightness;
	}

	private static int mode(ActivityController<DrarinoActivity> controller) {
		// Returns -1 when the setting has never been written.
		return Settings.System.getInt(controller.get().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, -1);
	}

	@Test
	public void engineSetsTheWindowBrightnessAndAResumeKeepsIt() {
		ActivityController<DrarinoActivity> controller = AppHost.start(new Intent(Intent.ACTION_MAIN));

		SystemUtils.setActivityBrightness(128);
		// The expectations here are 128 becoming 133/255, 255 becoming full brightness, a negative
		// value becoming -1 (the window's no-override value), and 0 becoming 12/255 rather than 0.
		assertEquals(133 / 255f, window(controller), 1e-6);
		SystemUtils.setActivityBrightness(255);
		assertEquals(1f, window(controller), 1e-6);
		SystemUtils.setActivityBrightness(-3);
		assertEquals(-1f, window(controller), 1e-6);
		SystemUtils.setActivityBrightness(0);
		assertEquals(12 / 255f, window(controller), 1e-6);

		// Two pause and resume rounds check that resuming leaves the last engine value in the
		// window.
		controller.pause().resume();
		controller.pause().resume();
		assertEquals(12 / 255f, window(controller), 1e-6);

		// Automatic brightness is off while in front, only on the listed models.
		controller.pause();
		// Mode 1 is SCREEN_BRIGHTNESS_MODE_AUTOMATIC, and it is written while paused so that the
		// next resume sees it.
		Settings.System.putInt(controller.get().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, 1);
		// The model is set before resume because the mode is switched on resume. With this model
		// the mode is manual (0) while resumed and automatic again after pause, and with the
		// second model it is left automatic.
		ShadowBuild.setModel("HTC Desire");
		controller.resume();
		assertEquals(0, mode(controller));
		controller.pause();
		assertEquals(1, mode(controller));
		ShadowBuild.setModel("Pixel 8");
		controller.resume();
		assertEquals(1, mode(controller));
	}
}
