/*
 * Starts the app from a VIEW intent. It checks that the init gate reached AFTER_SPLASH_FINISHED,
 * that the splash view is gone and that the URL went to the navigation bridge exactly once. A
 * second activity, built while the first is alive, must finish itself.
 */
package com.opera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.drarino.mobile.AppHost;
import com.drarino.mobile.DrarinoActivity;
import com.drarino.mobile.R;
import com.opera.common.InitGate;
import com.opera.common.InitStage;

import engine.ShadowNavigationBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void viewIntentStartsTheAppAndOpensItsUrlAndASecondStartFinishes() {
		DrarinoActivity activity = AppHost.start(new Intent(Intent.ACTION_VIEW, Uri.parse("http://example.com/"))).get();

		assertTrue(InitGate.isReady(InitStage.AFTER_SPLASH_FINISHED));
		assertNull(activity.findViewById(R.id.splash));
		assertEquals(Arrays.asList("http://example.com/"), ShadowNavigationBridge.opened);

		// Only create() runs, so isFinishing being true shows that the second instance finishes
		// while it is still being created.
		DrarinoActivity second = Robolectric.buildActivity(DrarinoActivity.class).create().get();
		assertTrue(second.isFinishing());
	}
}
