/*
 * Runs one app start under Robolectric for manual inspection and prints how far startup got
 * instead of asserting it: one line per InitStage and whether the splash view is still in the
 * layout.
 */
package com.drarino.mobile;

import android.content.Intent;
import android.net.Uri;

import com.opera.common.InitGate;
import com.opera.common.InitStage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app as Android does: DrarinoActivity with the launcher intent, or a VIEW intent for
 * -Dlaunch.url, driven to resumed; runs it until startup settles and prints what it reached. The
 * engine's stand-in prints what its open-URL entry point is handed. Run with
 * mvn -q test -Dtest=Launch [-Dlaunch.url=URL]; it is not part of mvn test.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
	@Test
	public void launch() {
		// With -Dlaunch.log=true, Robolectric's Log output is also written to standard out.
		if (Boolean.getBoolean("launch.log")) {
			ShadowLog.stream = System.out;
		}
		String url = System.getProperty("launch.url");
		// Without launch.url the intent matches a launcher tap, and with it a VIEW intent carries
		// the URL as its data.
		Intent intent = url == null
				? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				: new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		ActivityController<DrarinoActivity> controller = AppHost.start(intent);
		for (InitStage stage : InitStage.values()) {
			System.out.println("stage " + stage + ": " + (InitGate.isReady(stage) ? "reached" : "not reached"));
		}
		// findViewById returns null once the splash view has been removed, so true means the
		// splash is gone.
		System.out.println("splash gone: " + (controller.get().findViewById(R.id.splash) == null));
	}
}
