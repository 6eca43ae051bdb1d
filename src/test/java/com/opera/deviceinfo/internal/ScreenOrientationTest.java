/*
 * Starts the app and drives ScreenOrientation as the engine would: lock rotation, switch to
 * landscape, unlock. After each step it checks the activity's requested orientation. It then
 * repeats the lock on a display rotated 90 degrees.
 */
package com.opera.deviceinfo.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.Surface;

import com.drarino.mobile.AppHost;
import com.drarino.mobile.DrarinoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDisplay;

@RunWith(RobolectricTestRunner.class)
public class ScreenOrientationTest {
	@Test
	public void engineLocksRotationAndSwitchesToLandscape() {
		DrarinoActivity activity = AppHost.start(new Intent(Intent.ACTION_MAIN)).get();

		// Locking on a portrait display asks for PORTRAIT; each call returns true when it takes
		// effect.
		assertTrue(ScreenOrientation.setRotationEnabled(false));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
		assertTrue(ScreenOrientation.setLandscape(true));
		// Landscape overrides the lock.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		assertTrue(ScreenOrientation.setRotationEnabled(true));
		// Enabling rotation again clears the request to UNSPECIFIED.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());

		// A 90 degree rotation on a display still taller than wide counts as reverse portrait,
		// which locking and leaving landscape keep.
		shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
		assertEquals("portrait", ScreenOrientation.getOrientationName());
		ScreenOrientation.setRotationEnabled(false);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT, activity.getRequestedOrientation());
		ScreenOrientation.setLandscape(false);
		// Leaving landscape while rotated returns to reverse portrait, not plain portrait.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT, activity.getRequestedOrientation());
	}
}
