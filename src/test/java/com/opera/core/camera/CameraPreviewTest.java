/*
 * Drives the camera preview through CoreNatives, with HostCamera as the device's back camera. With
 * the camera installed, getErrorCode answers OK and the preview then runs. Each frame reaches
 * every open handle through the RecordingCoreNatives shadow, and the frame and a rotation value
 * can be read back. The test then checks that pause releases the camera, resume reopens it,
 * shutdown stops and releases it, and a start while paused waits for the resume.
 */
package com.opera.core.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Surface;

import org.robolectric.RuntimeEnvironment;

import com.drarino.mobile.AppHost;
import com.drarino.mobile.DrarinoActivity;
import com.opera.common.ErrorCode;
import com.opera.core.bridge.CoreNatives;

import engine.RecordingCoreNatives;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RecordingCoreNatives.class, HostCamera.class})
public class CameraPreviewTest {
	@Test
	public void previewFramesReachTheEngineUntilShutdownAndPauseAndResumeStopAndRestartIt() throws Exception {
		HostCamera.install(RuntimeEnvironment.getApplication());
		ActivityController<DrarinoActivity> app = AppHost.start(new Intent(Intent.ACTION_MAIN));
		// The rotation check below depends on the display being turned a quarter here.
		shadowOf(app.get().getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_90);
		// Handles 7 and 8 are the ones expected to get a callback for each frame.
		CoreNatives.closeHandle(7);
		CoreNatives.closeHandle(8);

		assertEquals(ErrorCode.OK.getCode(), CoreNatives.getErrorCode());
		AppHost.idle(100);
		assertTrue(HostCamera.last().isPreviewing());
		byte[] frame = {1, 2, 3};
		HostCamera.last().invokePreviewCallback(frame);
		assertEquals(new HashSet<>(Arrays.asList(7L, 8L)), new HashSet<>(RecordingCoreNatives.callbacks));
		// Read twice, the very same array comes back: getBuffer hands over the frame itself, and
		// reading does not use it up.
		assertSame(frame, CoreNatives.getBuffer());
		assertSame(frame, CoreNatives.getBuffer());
		assertArrayEquals(new int[] {320, 240}, CoreNatives.getStatistics());
		// portrait screen turned a quarter: the shape shifts it once more
		assertEquals(Surface.ROTATION_180, CoreNatives.getEventCount());
		// After destroyHandle(8), only handle 7 gets the next frame.
		CoreNatives.destroyHandle(8);
		RecordingCoreNatives.callbacks.clear();
		HostCamera.last().invokePreviewCallback(new byte[3]);
		assertEquals(Arrays.asList(7L), RecordingCoreNatives.callbacks);

		// Pausing must release the camera at once, before any idle.
		app.pause();
		assertTrue(HostCamera.last().isReleased());
		app.resume();
		AppHost.idle(100);
		assertFalse(HostCamera.last().isReleased());
		assertTrue(HostCamera.last().isPreviewing());

		CoreNatives.shutdown();
		// Shutdown's effect is checked after a 300 ms wait rather than right after the call.
		Thread.sleep(300);
		assertFalse(HostCamera.last().isPreviewing());
		assertTrue(HostCamera.last().isReleased());

		// a start while paused waits for the resume
		app.pause();
		// Counting opened cameras first shows that getErrorCode opens none while the activity is
		// paused.
		int opened = HostCamera.opened.size();
		assertEquals(ErrorCode.OK.getCode(), CoreNatives.getErrorCode());
		AppHost.idle(100);
		assertEquals(opened, HostCamera.opened.size());
		app.resume();
		AppHost.idle(100);
		assertTrue(HostCamera.last().isPreviewing());
	}
}
