/*
 * Tests the camera code's size, rate and capture rules. setUp gives AppHelper a bare activity and
 * installs the back camera before any camera call. sizeChoice writes the device's parameter
 * strings and reads what TextureCamera picks from them. captureNamesPathsAndErrors follows
 * openStream through naming, busy, existing-file, free-space and no-camera cases.
 */
package com.opera.core.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Environment;

import com.drarino.mobile.AppHost;
import com.opera.common.AppHelper;
import com.opera.common.ErrorCode;
import com.opera.core.bridge.CoreNatives;

import engine.RecordingCoreNatives;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

/** The camera code's rules on a 320x470 screen, with the camera code given the activity it runs in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RecordingCoreNatives.class, HostCamera.class})
public class CameraRulesTest {
	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AppHelper.setActivity(activity);
		HostCamera.install(activity);
	}

	// The tests change these parameters and expect cameras opened later to see the changes, so
	// they work on this object even after release.
	private static Camera.Parameters deviceParameters() {
		Camera device = Camera.open(0);
		device.release();
		return device.getParameters();
	}

	// Opens the camera and flattens the first two chosen sizes into width and height pairs; the
	// list must hold at least two.
	private static int[] pictureSizes(CameraController controller) {
		controller.openCamera();
		java.util.List chosen = controller.getPictureSizes();
		int[] sizes = new int[4];
		for (int i = 0; i < 2; i++) {
			Camera.Size size = (Camera.Size) chosen.get(i);
			sizes[2 * i] = size.width;
			sizes[2 * i + 1] = size.height;
		}
		return sizes;
	}

	@Test
	public void sizeChoice() {
		Camera.Parameters params = deviceParameters();
		// the closest area to the screen's, squares left out, and the largest
		params.set("picture-size-values", "500x300,388x388,4000x3000,640x480");
		// The screen has 150400 pixels. 500x300 has 150000, 400 away; 388x388 has 150544 but is
		// square; 4000x3000 is the largest.
		assertArrayEquals(new int[] {500, 300, 4000, 3000}, pictureSizes(new TextureCamera()));
		// on a "desire hd" the largest stays at most 6371328 pixels
		ShadowBuild.setModel("HTC Desire HD");
		params.set("picture-size-values", "3264x2448,2592x1944,500x300");
		// 3264x2448 has 7990272 pixels, over the limit, so 2592x1944 at 5038848 is the largest
		// kept; 500x300 is still the closest.
		assertArrayEquals(new int[] {500, 300, 2592, 1944}, pictureSizes(new TextureCamera()));

		// the preview: the area closest to a quarter of the screen, at 10 fps or the nearest rate
		params.set("preview-size-values", "640x480,176x144,200x180,320x240");
		params.set("preview-frame-rate-values", "24,15,30");
		TextureCamera controller = new TextureCamera();
		controller.getPreviewSizes(); // as PhotoCapture's first use does
		controller.enablePreview();
		// A quarter screen is 37600 pixels: 200x180 has 36000, 1600 away, against 25344 for
		// 176x144. 10 fps is not offered, and 15 is 5 away.
		assertEquals("200x180 15", params.getPreviewSize().width + "x" + params.getPreviewSize().height + " " + params.getPreviewFrameRate());
		controller.disablePreview();
		// rates that are all above 10 give the nearest of them
		params.set("preview-frame-rate-values", "20,30");
		controller.enablePreview();
		// 20 is 10 away from 10 and 30 is 20 away, so 20 is chosen.
		assertEquals(20, params.getPreviewFrameRate());
		controller.disablePreview();

		// a camera that cannot be opened gives no preview size
		ShadowCamera.clearCameraInfo();
		// With no camera info, HostCamera refuses id 0 and getPreviewSize gives null.
		assertNull(new TextureCamera().getPreviewSize());
	}

	@Test
	public void captureNamesPathsAndErrors() throws Exception {
		String dir = Environment.getExternalStorageDirectory() + "/DCIM/Camera/";
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);

		// a relative name lands in DCIM/Camera; while it is taken the camera is busy
		assertEquals(ErrorCode.OK.getCode(), CoreNatives.openStream("a.jpg", 1, 2, 64, 48, 0));
		// While a.jpg is pending, a second openStream and getErrorCode both report busy, and b.jpg
		// is never written.
		assertEquals(ErrorCode.ERR_NOT_AVAILABLE.getCode(), CoreNatives.openStream("b.jpg", 3, 4, 64, 48, 0));
		assertEquals(ErrorCode.ERR_NOT_AVAILABLE.getCode(), CoreNatives.getErrorCode());
		HostCamera.last().invokePreviewCallback(new byte[3]);
		HostCamera.last().invokePreviewCallback(new byte[3]);
		AppHost.idle(200);
		// A capture report is the two ids, the full path and 0.
		assertEquals("1 2 " + dir + "a.jpg 0", RecordingCoreNatives.captures.get(0));
		assertFalse(new File(dir + "b.jpg").exists());

		// a.jpg now exists in DCIM/Camera, so the same name is refused.
		assertEquals(ErrorCode.ERR_FILE_EXISTS.getCode(), CoreNatives.openStream("a.jpg", 5, 6, 64, 48, 0));

		// an empty name is the date and time with the milliseconds
		assertEquals(ErrorCode.OK.getCode(), CoreNatives.openStream("", 7, 8, 64, 48, 0));
		HostCamera.last().invokePreviewCallback(new byte[3]);
		AppHost.idle(200);
		String report = RecordingCoreNatives.captures.get(1);
		// The name is eight date digits, six time digits and one to three millisecond digits.
		assertTrue(report, report.matches("7 8 " + dir + "\\d{8}_\\d{6}_\\d{1,3}\\.jpg 0"));

		// 4096000 bytes free, 2 bytes a pixel wanted
		assertEquals(ErrorCode.ERR.getCode(), CoreNatives.openStream("big.jpg", 9, 10, 2000, 2000, 0));
		assertFalse(new File(dir + "big.jpg").exists());

		Thread.sleep(300);
		ShadowCamera.clearCameraInfo();
		// With no camera left, openStream gives ERR and no third capture is reported.
		assertEquals(ErrorCode.ERR.getCode(), CoreNatives.openStream("c.jpg", 11, 12, 64, 48, 0));
		assertEquals(2, RecordingCoreNatives.captures.size());
	}
}
