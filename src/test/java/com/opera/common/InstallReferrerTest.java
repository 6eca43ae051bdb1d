/*
 * Checks that the referrer extra of an INSTALL_REFERRER broadcast is what
 * BitmapUtils.getAnalyticsId returns. The value is null before any broadcast.
 */
package com.opera.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.drarino.mobile.AppHost;
import com.opera.device.BitmapUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class InstallReferrerTest {
	@Test
	public void theInstallReferrerComesBackToTheEngine() {
		AppHost.start(new Intent(Intent.ACTION_MAIN));
		assertNull(BitmapUtils.getAnalyticsId());

		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
				.putExtra("referrer", "utm_source=shop&utm_campaign=spring"));
		// The receiver's result is only visible once the main looper has run.
		ShadowLooper.idleMainLooper();
		assertEquals("utm_source=shop&utm_campaign=spring", BitmapUtils.getAnalyticsId());
	}
}
