/*
 * Checks how activity lifecycle callbacks drive the engine. A pause pauses it and schedules a stop
 * 15 s later, which a resume cancels. Android's stop makes the stop happen at once, a restart
 * resumes the engine, and destroying a finishing activity ends the process. CrashInfo's status,
 * OperaState, the recorded native calls and the Wi-Fi scan receiver show each step, and a second
 * test checks how EpollThread closes its poll handle.
 */
package com.opera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Process;

import com.drarino.mobile.AppHost;
import com.drarino.mobile.DrarinoActivity;
import com.opera.common.net.poll.EpollThread;
import com.opera.common.net.poll.Poller;
import com.opera.core.WifiScanner;
import com.opera.crashhandler.CrashInfo;

import engine.RecordingNativeBridge;
import engine.RecordingUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RecordingNativeBridge.class, RecordingUtil.class})
public class LifecycleTest {
	// True while any receiver is registered for Wi-Fi scan results, which is how WifiScanner's
	// registration shows up here.
	private static boolean scanning() {
		return shadowOf(RuntimeEnvironment.getApplication())
				.hasReceiverForIntent(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
	}

	@Test
	public void pauseStopRestartAndDestroyDriveTheEngine() {
		ActivityController<DrarinoActivity> controller = AppHost.start(new Intent(Intent.ACTION_MAIN));
		BaseOpera opera = controller.get();
		WifiScanner.register();
		assertTrue(scanning());

		// A pause pauses the engine; a resume within 15 s cancels the deferred stop.
		controller.pause();
		assertEquals("Paused", CrashInfo.getStatus());
		assertEquals(Arrays.asList("pause"), RecordingUtil.calls);
		// 14 s of looper time stays under the 15 s delay, and the 20 s after resume would have
		// passed it, so a stop would show if the resume had not cancelled it.
		AppHost.idle(14000);
		controller.resume();
		assertEquals("Running", CrashInfo.getStatus());
		AppHost.idle(20000);
		assertEquals(OperaState.OPERA_STATE_RUNNING, opera.state);
		assertEquals(Arrays.asList(), stopsAndResumes());

		// Left paused for 15 s, the engine stops and so do the lifecycle components.
		controller.pause();
		// Exactly 15 s is enough for the deferred stop to run.
		AppHost.idle(15000);
		assertEquals(OperaState.OPERA_STATE_STOPPED, opera.state);
		assertEquals("Stopped", CrashInfo.getStatus());
		assertEquals(Arrays.asList("stop"), stopsAndResumes());
		assertFalse(scanning());

		// Restarted: the engine resumes once, and so do the components.
		controller.stop().restart();
		assertEquals("Restarted", CrashInfo.getStatus());
		assertEquals(OperaState.OPERA_STATE_RUNNING, opera.state);
		assertEquals(Arrays.asList("stop", "resume"), stopsAndResumes());
		assertTrue(scanning());
		controller.resume();
		assertEquals("Running", CrashInfo.getStatus());

		// Stopped by Android at once.
		controller.pause().stop();
		assertEquals(OperaState.OPERA_STATE_SHOULD_STOP, opera.state);
		AppHost.idle(100);
		assertEquals(OperaState.OPERA_STATE_STOPPED, opera.state);
		assertEquals(Arrays.asList("stop", "resume", "stop"), stopsAndResumes());
		controller.restart().resume();

		// A second activity finishes in onCreate; its destroy leaves this one and the process running.
		ActivityController<DrarinoActivity> second = Robolectric.buildActivity(DrarinoActivity.class).create();
		assertTrue(second.get().isFinishing());
		second.destroy();
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));

		// Finishing: no engine pause, and the process ends.
		opera.finish();
		controller.pause().stop().destroy();
		assertEquals(Arrays.asList("pause", "pause", "pause"), RecordingUtil.calls);
		assertEquals("Destroying", CrashInfo.getStatus());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void thePollThreadClosesItsEpollOnceWhenPausedAndThenStopped() throws Exception {
		final List<Long> closed = new ArrayList<Long>();
		final CountDownLatch polling = new CountDownLatch(1);
		// null is passed to the constructor, and the Poller supplies handle 9 and records every
		// close.
		EpollThread thread = new EpollThread(null);
		thread.startPolling(new Poller() {
			public boolean create() { return true; }
			public long getHandle() { return 9; }
			// countDown signals that the first poll has happened, and yield keeps the tight loop
			// from holding the CPU.
			public void poll() { polling.countDown(); Thread.yield(); }
			public void close(long handle) { closed.add(handle); }
		});
		polling.await(); // the handle is taken just after startPolling returns, before the first poll
		thread.suspendThread();
		// Suspending and then stopping must still close the handle only once, not once for each.
		thread.stopThread();
		// Waits at most 1 s, so a thread that never exits cannot hang the test.
		thread.join(1000);
		assertEquals(Arrays.asList(9L), closed);
	}

	/** The engine's stop and resume calls; the network notices a restart sends are left out. */
	private static List<String> stopsAndResumes() {
		// Copied so that retainAll does not change the shared recorded list, and the copy keeps
		// both order and duplicates.
		List<String> calls = new ArrayList<String>(RecordingNativeBridge.calls);
		calls.retainAll(Arrays.asList("stop", "resume"));
		return calls;
	}
}
