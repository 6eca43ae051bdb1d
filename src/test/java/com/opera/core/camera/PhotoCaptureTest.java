package com.opera.core.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.drarino.mobile.AppHost;
import com.drarino.mobile.DrarinoActivity;
import com.opera.common.ErrorCode;
import com.opera.core.bridge.CoreNatives;

import engine.RecordingCoreNatives;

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
	@Test
	public void openStreamWritesAJpegOfTheAskedSizeAndReportsItsPath() throws Exception {
		HostCamera.install(RuntimeEnvironment.getApplication());
		DrarinoActivity activity = AppHost.start(new Intent(Intent.ACTION_MAIN)).get();
		File file = new File(activity.getFilesDir(), "photos/shot.jpg");
		ShadowStatFs.registerStats(activity.getFilesDir(), 1000, 1000, 1000);

		assertEquals(ErrorCode.OK.getCode(), CoreNatives.openStream(file.getPath(), 5, 6, 640, 480, 0));
		HostCamera.last().invokePreviewCallback(new byte[3]);
		AppHost.idle(200);

		assertEquals(Arrays.asList("5 6 " + file.getPath() + " 0"), RecordingCoreNatives.captures);
		byte[] jpeg = Files.readAllBytes(file.toPath());
		Bitmap picture = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
		assertEquals(640, picture.getWidth());
		assertEquals(480, picture.getHeight());
		Thread.sleep(300);
		assertTrue(HostCamera.last().isReleased());
	}
}
