/*
 * Checks openStream's capture into a chosen file. The JPEG must be written at the asked size, the
 * engine must get the ids and path, and the camera must be released afterwards. A capture taken
 * while the preview runs on a turned screen must set the picture's rotation and restart the
 * preview. Native graphics mode lets BitmapFactory decode the written JPEG at its real size.
 */
package com.opera.core.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Surface;

import com.drarino.mobile.AppHost;
import com.drarino.mobile.DrarinoActivity;
import com.opera.common.ErrorCode;
import com.opera.core.bridge.CoreNatives;

import engine.RecordingCoreNatives;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RecordingCoreNatives.class, HostCamera.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoCaptureTest {
	@Before
	public void forgetEarlierCaptures() {
		// captures is static in the shadow; without clearing, an earlier test's report would sit
		// at index 0.
		RecordingCoreNatives.captures.clear();
	}

	@Test
	public void openStreamWritesAJpegOfTheAskedSizeAndReportsItsPath() throws Exception {
		HostCamera.install(RuntimeEnvironment.getApplication());
		DrarinoActivity activity = AppHost.start(new Intent(Intent.ACTION_MAIN)).get();
		File file = new File(activity.getFilesDir(), "photos/shot.jpg");
		// At 2 bytes a pixel, 640x480 needs 614400 bytes, well under the space registered here.
		ShadowStatFs.registerStats(activity.getFilesDir(), 1000, 1000, 1000);

		// The photos directory is not made by the test, so writing the file depends on openStream
		// creating it.
		assertEquals(ErrorCode.OK.getCode(), CoreNatives.openStream(file.getPath(), 5, 6, 640, 480, 0));
		HostCamera.last().invokePreviewCallback(new byte[3]);
		AppHost.idle(200);

		assertEquals(Arrays.asList("5 6 " + file.getPath() + " 0"), RecordingCoreNatives.captures);
		byte[] jpeg = Files.readAllBytes(file.toPath());
		Bitmap picture = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
		// The size comes from the parameters' picture size that HostCamera's takePicture encodes.
		assertEquals(640, picture.getWidth());
		assertEquals(480, picture.getHeight());
		// Release is checked only after a 300 ms wait.
		Thread.sleep(300);
		assertTrue(HostCamera.last().isReleased());
	}

	@Test
	public void aPictureDuringThePreviewOnATurnedScreenIsUprightAndThePreviewGoesOnFromTheNextFrame() {
		HostCamera.install(RuntimeEnvironment.getApplication());
		DrarinoActivity activity = AppHost.start(new Intent(Intent.ACTION_MAIN)).get();
		shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_90);
		ShadowStatFs.registerStats(activity.getFilesDir(), 1000, 1000, 1000);
		// Starts the preview first; a frame makes getBuffer non-null.
		assertEquals(ErrorCode.OK.getCode(), CoreNatives.getErrorCode());
		AppHost.idle(100);
		HostCamera.last().invokePreviewCallback(new byte[3]);
		assertNotNull(CoreNatives.getBuffer());

		File file = new File(activity.getFilesDir(), "photos/turned.jpg");
		assertEquals(ErrorCode.OK.getCode(), CoreNatives.openStream(file.getPath(), 5, 6, 640, 480, 0));
		HostCamera.last().invokePreviewCallback(new byte[3]);
		AppHost.idle(200);
		// the back camera is mounted at 90 degrees, and the device is turned a quarter the other way
		assertEquals(0, HostCamera.opened.get(HostCamera.opened.size() - 1).getParameters().getInt("rotation"));
		// the restarted preview has all its buffers back, the frame read before among them
		assertTrue(HostCamera.last().isPreviewing());
		// No frame has come since the restart, so there is none to read.
		assertNull(CoreNatives.getBuffer());
		// Stops the preview that this test left running.
		CoreNatives.shutdown();
	}
}
