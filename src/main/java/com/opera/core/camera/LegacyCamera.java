package com.opera.core.camera;

import android.hardware.Camera;
import android.os.Build;
import android.view.Surface;

import java.util.HashSet;

/**
 * Camera access that selects a camera by id and uses its CameraInfo.
 */
public class LegacyCamera extends BufferedCamera {

    /**
     * Sets the picture rotation from the camera's mounting orientation and
     * facing.
     */
    @Override
    protected final void applyRotation(Camera.Parameters params) {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();

        int rotation = getDisplayRotation();
        // arrives: 0, 1, 2, 3, the display's quarter turns; the device is turned the opposite way,
        // so 1 is a device turn of 270 degrees.
        Camera.getCameraInfo(cameraId, cameraInfo);
        int coarseRotation = (4 - rotation) % 4 * 90;

        // Front-facing cameras subtract the device's turn from the mounting angle, with 360
        // added to keep the result non-negative; back-facing ones add it.
        params.setRotation(cameraInfo.facing ==
                           Camera.CameraInfo.CAMERA_FACING_FRONT ?
                           (cameraInfo.orientation - coarseRotation + 360) % 360 :
                           (cameraInfo.orientation + coarseRotation) % 360);
    }

    /**
     * Scans from the current cameraId, and the last camera is never checked: if no earlier one
     * faces back, the last one is opened whatever its facing. Example: front at 0 and back at 1
     * opens camera 1. Any RuntimeException from open yields null.
     */
    @Override
    protected final Camera openHardwareCamera() {
        // Choose the first Back-facing camera
        while (cameraId < Camera.getNumberOfCameras()-1) {
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) break;
            ++cameraId;
        }

        try {
            return Camera.open(cameraId);
        } catch (RuntimeException ex) {
            return null;
        }
    }

    /**
     * Adjusts the orientation for models whose back camera is reversed or
     * flipped, and for the front-facing camera.
     */
    @Override
    public final int getOrientation() {
        int orientation = super.getOrientation();
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();

        Camera.getCameraInfo(cameraId, cameraInfo);

        // Listed models with a back camera get 90 and 270 swapped.
        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK &&
             reversedModels.contains(Build.MODEL))
        {
            switch (orientation) {
                case Surface.ROTATION_90:
                    return Surface.ROTATION_270;
                case Surface.ROTATION_270:
                    return Surface.ROTATION_90;
            }
        }
        // 0 and 180 are swapped for flipped models and for every front camera.
        if (flippedModels.contains(Build.MODEL) ||
            cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
        {
            switch (orientation) {
                case Surface.ROTATION_0:
                    return Surface.ROTATION_180;
                case Surface.ROTATION_180:
                    return Surface.ROTATION_0;
            }
        }
        return orientation;
    }

    @Override
    public final boolean isFrontFacing() {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, cameraInfo);
        return cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    /**
     * Both sets are matched exactly against Build.MODEL.
     */
    protected final HashSet reversedModels = new ReversedModelSet(this);
    protected final HashSet flippedModels = new FlippedModelSet(this);

    /**
     * Starts at 0 and is advanced only by the scan in openHardwareCamera.
     */
    protected int cameraId;
    private final int[] rotationMapping =
                                new int[] { 0, 1, 2, 3 };
}
