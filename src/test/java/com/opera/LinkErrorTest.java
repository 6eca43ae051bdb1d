/*
 * Checks that when the engine library cannot be loaded, the activity shows the low-storage message
 * and asks the crash report service to send a report whose stack trace begins with
 * UnsatisfiedLinkError. It also checks that no recorded Util call is made anywhere in the
 * lifecycle. The app's library folder is pointed at an empty directory with little free space.
 * Background AsyncTask work is held on a paused executor until the activity is set up, and only
 * then run, so the load fails after the window already exists.
 */
package com.opera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.widget.TextView;

import com.drarino.mobile.AppHost;
import com.drarino.mobile.DrarinoActivity;
import com.drarino.mobile.R;
import com.opera.crashhandler.CrashHandler;

import engine.NoEngineLibraries;
import engine.RecordingUtil;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(NoEngineLibraries.class)
@Config(shadows = RecordingUtil.class)
public class LinkErrorTest {
	@Test
	public void missingLibraryShowsTheLowStorageScreenReportsAndLeavesNativeAlone() {
		// The installed app's library folder holds no engine library, and about 4 MB are free there.
		ApplicationInfo info = RuntimeEnvironment.getApplication().getApplicationInfo();
		info.nativeLibraryDir = new File(info.dataDir, "lib").getPath();
		new File(info.nativeLibraryDir).mkdirs();
		// registerStats takes the path, block count, free blocks and available blocks; with the
		// shadow's block size, 1000 available blocks give the free space stated above.
		ShadowStatFs.registerStats(info.nativeLibraryDir, 100000, 1000, 1000);
		// The window shows before the library load in the background fails, as on a device.
		PausedExecutorService background = new PausedExecutorService();
		// Every AsyncTask now waits on this executor until runAll, so setup() returns before the
		// load is attempted.
		ShadowPausedAsyncTask.overrideExecutor(background);
		ActivityController<DrarinoActivity> controller = Robolectric.buildActivity(DrarinoActivity.class,
				new Intent(Intent.ACTION_MAIN)).setup();
		// The library load runs and fails here, after the activity exists.
		background.runAll();
		AppHost.showSurface(controller);
		DrarinoActivity activity = controller.get();

		TextView message = activity.findViewById(R.id.error_message);
		assertEquals(activity.getString(R.string.error_low_storage), message.getText().toString());
		Intent report = shadowOf(activity.getApplication()).getNextStartedService();
		assertEquals(CrashHandler.class.getName(), report.getComponent().getClassName());
		// The report carries the trace as text, so the check only needs to match its start against
		// the exception's class name.
		assertTrue(report.getStringExtra("javaStackTrace").startsWith(UnsatisfiedLinkError.class.getName()));

		// The full teardown runs before the check, so pausing, saving state and destroying must
		// make no recorded call either; with the engine never loaded, the list stays empty.
		controller.pause().saveInstanceState(new Bundle()).stop().destroy();
		assertEquals(Arrays.asList(), RecordingUtil.calls);
	}
}
