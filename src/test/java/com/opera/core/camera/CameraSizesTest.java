/*
 * Checks the camera's first use through CoreNatives. Without a camera, every call reports not
 * available or null, and no sizes reach the engine. Once the back camera is installed,
 * getErrorCode answers OK and hands the engine the picture and preview size lists. Every camera
 * the code opened is released afterwards.
 */
package com.opera.core.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;

import com.drarino.mobile.AppHost;
import com.drarino.mobile.DrarinoActivity;
import com.opera.common.ErrorCode;
import com.opera.core.bridge.CoreNatives;

import engine.RecordingCoreNatives;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RecordingCoreNatives.class, HostCamera.class})
public class CameraSizesTest {
	@Test
	public void firstUseReportsPictureAndPreviewSizesAndReleasesTheCameraAndWithoutACameraNothingIsAvailable() {
		DrarinoActivity activity = AppHost.start(new Intent(Intent.ACTION_MAIN)).get();

		assertEquals(ErrorCode.ERR_NOT_AVAILABLE.getCode(), CoreNatives.getErrorCode());
		assertEquals(ErrorCode.ERR_NOT_AVAILABLE.getCode(), CoreNatives.openStream("", 1, 2, 640, 480, 0));
		assertNull(CoreNatives.getStatistics());
		assertNull(CoreNatives.getBuffer());
		assertTrue(RecordingCoreNatives.pictureSizes.isEmpty() && RecordingCoreNatives.previewSizes.isEmpty());

		HostCamera.install(activity);
		Camera device = Camera.open(0);
		device.getParameters().set("picture-size-values", "2048x1536,640x480,320x240,800x600");
		device.getParameters().set("preview-size-values", "640x480,176x144,320x240");
		// The sizes are set on a camera the test opened itself; clearing opened after that leaves
		// the loop below with only cameras the code under test opened.
		device.release();
		HostCamera.opened.clear();

		assertEquals(ErrorCode.OK.getCode(), CoreNatives.getErrorCode());

		// a 320x470 screen: 320x240 is the closest area, 2048x1536 the largest; smallest first
		assertEquals("[320, 240, 2048, 1536]", RecordingCoreNatives.sizes(RecordingCoreNatives.pictureSizes));
		// The preview list holds every offered size, ordered by area from smallest.
		assertEquals("[176, 144, 320, 240, 640, 480]", RecordingCoreNatives.sizes(RecordingCoreNatives.previewSizes));
		assertFalse(HostCamera.opened.isEmpty());
		for (Camera camera : HostCamera.opened) {
			assertTrue(shadowOf(camera).isReleased());
		}
	}
}
