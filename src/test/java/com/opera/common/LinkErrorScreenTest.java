/*
 * Checks which message AppHelper.showLinkErrorScreen shows for a link error. The choice depends on
 * the free space in the native library folder, which the test sets through ShadowStatFs.
 */
package com.opera.common;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.widget.TextView;

import com.drarino.mobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class LinkErrorScreenTest {
	private static String screenWithFreeBlocks(String libDir, int freeBlocks) {
		// ShadowStatFs uses 4096-byte blocks, so 256 blocks are 1 MiB; free and available blocks
		// are set alike.
		ShadowStatFs.registerStats(libDir, 100000, freeBlocks, freeBlocks);
		AppHelper.showLinkErrorScreen(new UnsatisfiedLinkError("libopera.so"));
		Activity activity = AppHelper.getActivity();
		return ((TextView) activity.findViewById(R.id.error_message)).getText().toString();
	}

	@Test
	public void lowStorageMessageOnlyBelow20MiBFreeInTheLibraryFolder() {
		ApplicationInfo info = RuntimeEnvironment.getApplication().getApplicationInfo();
		// The free space is looked up for nativeLibraryDir, so it is pinned to the path whose
		// stats get registered.
		info.nativeLibraryDir = info.dataDir + "/lib";
		// The error screen is drawn into the activity set here, which getActivity then returns.
		AppHelper.setActivity(Robolectric.setupActivity(Activity.class));
		String generic = RuntimeEnvironment.getApplication().getString(R.string.error_generic);
		String low = RuntimeEnvironment.getApplication().getString(R.string.error_low_storage);

		// 5120 blocks are exactly 20 MiB and still give the generic message; one block fewer gives
		// the low-storage message, so the limit is strictly below 20 MiB.
		assertEquals(generic, screenWithFreeBlocks(info.nativeLibraryDir, 20 * 256));
		assertEquals(low, screenWithFreeBlocks(info.nativeLibraryDir, 20 * 256 - 1));
	}
}
