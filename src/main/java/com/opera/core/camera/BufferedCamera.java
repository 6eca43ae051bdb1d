package com.opera.core.camera;

import android.hardware.Camera;
import android.os.Build;

import com.opera.common.AppHelper;
import com.opera.common.logging.LogCategory;
import com.opera.common.logging.LogLevel;

/**
 * Same buffer scheme as CallbackBufferCamera, but calls the Camera buffer methods directly.
 */
public class BufferedCamera extends CallbackBufferCamera {

    @Override
    protected void applyRotation(Camera.Parameters params) {
        // On GT-P1000 the picture rotation is not set at all.
        if (Build.MODEL.equals("GT-P1000")) return;
        super.applyRotation(params);
    }

    /**
     * Callback for preview frames arrived from the hardware, one buffer at a
     * time.
     * <p> Buffers come from a pool of 3 slots and are switched between a
     * pending frame and a ready frame.
     *
     * @see android.hardware.Camera.PreviewCallback#onPreviewFrame
     */
    @Override
    public void onPreviewFrame(final byte[] data, final Camera cam) {
        cancelStartTimer(true);
        if (data == null) {
            LogCategory.CAMERA.log(LogLevel.ERROR,
                  "No data received in onPreviewFrame callback!");
        } else {
            if (getLock().tryLock()) {
                try {
                    // hand the last pending buffer back to the camera
                    cam.addCallbackBuffer(pendingFrame);
                    pendingFrame = data;
                    newFrame = true;
                    PhotoCapture.getInstance();
                    PhotoCapture.dispatchPendingCallbacks();
                } finally {
                    getLock().unlock();
                }
            } else {
                LogCategory.CAMERA.log(LogLevel.DEBUG,
                    "Can't get a lock on preview buffer");
                // we couldn't lock, just send buffer back to get discarded
                cam.addCallbackBuffer(data);
            }
        }
    }

    /**
     * Creates the frame buffers if needed, hands them to the camera and
     * binds the preview callback implementation.
     */
    @Override
    protected final void attachPreviewCallback() {
        if (camera == null) return;
        getLock().lock();
        // The pool is kept until detachPreviewCallback, so reattaching reuses buffers sized for
        // the preview size at the time they were allocated.
        if (bufferPool == null) {
            int bufferSize = getPreviewBufferSize();
            bufferPool = new byte[3][];
            // allocate full frame size buffers
            for (int i = 0; i < bufferPool.length; i++) {
                bufferPool[i] = new byte[bufferSize];
            }
        }
        // All of them go back to the camera below, so no frame read from them is kept.
        pendingFrame = readyFrame = null;
        getLock().unlock();

        // All 3 buffers are queued before the callback is set, so the first frames have somewhere
        // to go.
        for (byte[] buffer : bufferPool) {
            camera.addCallbackBuffer(buffer);
        }
        camera.setPreviewCallbackWithBuffer(this);
    }

    /**
     * Deallocates pixel buffers and unbinds the preview callback.
     *
     * @see #attachPreviewCallback
     */
    @Override
    protected final void detachPreviewCallback() {
        if (camera == null) return;
        bufferPool = null; //allow the system to deallocate the buffers
        pendingFrame = null;
        camera.setPreviewCallbackWithBuffer(null);
    }

    @Override
    protected final int getDisplayRotation() {
        // getRotation returns the Surface.ROTATION_* constants 0 to 3.
        return AppHelper.getActivity().
                    getWindowManager().getDefaultDisplay().
                    getRotation();
    }

    private byte[][] bufferPool;

}
