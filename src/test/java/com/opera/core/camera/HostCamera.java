/*
 * A Robolectric shadow of Camera that test classes enable through @Config. install registers
 * camera 0 and the camera feature, open refuses ids past the registered count and records each
 * camera it hands out, and last() gives the shadow of the newest. The one-shot flag follows
 * whichever callback setter ran last, so invokePreviewCallback can drop a one-shot callback after
 * its frame.
 */
package com.opera.core.camera;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;

import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The host's camera, as a device has it: opening a camera the device does not have fails, a
 * one-shot preview callback gets one frame, and takePicture stops the preview and hands the JPEG
 * callback a picture of the parameters' picture size and quality (Robolectric's camera opens any
 * id, keeps a one-shot callback and hands over an empty array). Keeps the cameras opened so a test
 * can look at them.
 */
@Implements(Camera.class)
public class HostCamera extends ShadowCamera {
	/**
	 * Static, and never cleared by this class; tests that count cameras clear it themselves.
	 */
	public static final List<Camera> opened = new ArrayList<>();

	@RealObject
	private Camera camera;

	@Implementation
	protected static Camera open(int id) {
		// The count comes from cameras added through addCameraInfo, so without install or after
		// clearCameraInfo even id 0 fails.
		if (id >= getNumberOfCameras()) {
			throw new RuntimeException("Fail to connect to camera service");
		}
		Camera camera = ShadowCamera.open(id);
		opened.add(camera);
		return camera;
	}

	private boolean oneShot;

	@Implementation
	@Override
	protected void setOneShotPreviewCallback(Camera.PreviewCallback callback) {
		super.setOneShotPreviewCallback(callback);
		oneShot = true;
	}

	@Implementation
	@Override
	protected void setPreviewCallback(Camera.PreviewCallback callback) {
		super.setPreviewCallback(callback);
		oneShot = false;
	}

	@Implementation
	@Override
	protected void setPreviewCallbackWithBuffer(Camera.PreviewCallback callback) {
		super.setPreviewCallbackWithBuffer(callback);
		oneShot = false;
	}

	/** A frame of the preview; a one-shot callback gets only one. */
	@Override
	public void invokePreviewCallback(byte[] data) {
		// Read before the callback runs: if the callback sets a continuous callback, oneShot turns
		// false and that callback is kept.
		boolean once = oneShot;
		super.invokePreviewCallback(data);
		if (once && oneShot) {
			// Goes through this class's override, so oneShot is reset as well.
			setPreviewCallback(null);
		}
	}

	@Implementation
	@Override
	protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
		// The JPEG is a blank bitmap of the parameters' picture size, compressed at their JPEG
		// quality, so a test can decode it back to the asked size.
		Camera.Parameters params = getParameters();
		Camera.Size size = params.getPictureSize();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, params.getJpegQuality(), out);
		// The preview is stopped before the JPEG callback runs, so that callback finds it stopped.
		stopPreview();
		jpeg.onPictureTaken(out.toByteArray(), camera);
	}

	/** The camera the app opened last. */
	public static HostCamera last() {
		// Throws if no camera has been opened yet.
		return (HostCamera) Shadow.extract(opened.get(opened.size() - 1));
	}

	/** The device's back camera and the features that announce it. */
	public static void install(Context context) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		info.orientation = 90;
		addCameraInfo(0, info);
		Shadows.shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
	}
}
