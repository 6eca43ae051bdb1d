/*
 * Checks how low memory reaches the engine and plugins. A background monitor reports a level and
 * destroys plugin views, onLowMemory reports another level and destroys them, and the engine's
 * shutdownPlugins destroys them too. The level function is also checked directly against shares of
 * the limit. Memory is faked through ActivityManager's reported MemoryInfo, and calls are read
 * from two static recordings that the test clears between steps.
 */
package com.opera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import com.drarino.mobile.AppHost;
import com.drarino.mobile.DrarinoActivity;
import com.opera.common.OomLevel;
import com.opera.bream.jni.Util;
import com.opera.core.bridge.PluginNatives;

import engine.RecordingPluginNatives;
import engine.RecordingUtil;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RecordingUtil.class, RecordingPluginNatives.class})
public class LowMemoryTest {
	// Makes ActivityManager report the given free memory against a fixed threshold of 16 << 20
	// bytes, that is 16 MiB.
	private static void availableMemory(long bytes) {
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		info.availMem = bytes;
		info.threshold = 16 << 20;
		ActivityManager manager = (ActivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(manager).setMemoryInfo(info);
	}

	@Test
	public void monitorLevelsAndLowMemoryDestroyPluginsAndReachTheEngine() throws InterruptedException {
		// 14 MiB free against the 16 MiB threshold is low enough for the monitor to act on its
		// first look.
		availableMemory(14 << 20);
		DrarinoActivity activity = AppHost.start(new Intent(Intent.ACTION_MAIN)).get();
		// The second argument, 42, is the value that later appears in the list of destroyed
		// plugins.
		PluginNatives.createPluginView(1, 42, null, null, 0, 0, 0, 10, 10, true, 0, 10, 10, 0);

		// The monitor first looks after 10 s.
		for (int i = 0; i < 150 && !RecordingUtil.calls.contains("memory 1"); i++) {
			Thread.sleep(100);
		}
		// Memory is raised to 1 GiB at once so that later monitor passes add no calls to the exact
		// lists checked below.
		availableMemory(1 << 30);
		assertTrue(RecordingUtil.calls.contains("memory 1"));
		assertEquals(42L, (long) RecordingPluginNatives.destroyed.get(0));

		// Both recordings are cleared so the next checks see only what onLowMemory causes.
		RecordingUtil.calls.clear();
		RecordingPluginNatives.destroyed.clear();
		activity.onLowMemory();
		assertEquals(Arrays.asList("memory 2"), RecordingUtil.calls);
		assertEquals(Arrays.asList(42L), RecordingPluginNatives.destroyed);

		// At exit the engine shuts the plugins down.
		RecordingPluginNatives.destroyed.clear();
		Util.shutdownPlugins();
		assertEquals(Arrays.asList(42L), RecordingPluginNatives.destroyed);
	}

	@Test
	public void levelsFollowTheShareOfTheLimitLeft() {
		// Levels follow free memory as a share of the limit: 16/16 gives none, 13/16 (0.8125)
		// gives soft and 12/16 (0.75) gives hard, so the step from soft to hard lies between those
		// two shares.
		assertEquals(OomLevel.OPERA_NO_OOM, OomLevel.forMemory(16 << 20, 16 << 20));
		assertEquals(OomLevel.OPERA_SOFT_OOM, OomLevel.forMemory(13 << 20, 16 << 20));
		assertEquals(OomLevel.OPERA_HARD_OOM, OomLevel.forMemory(12 << 20, 16 << 20));
	}
}
