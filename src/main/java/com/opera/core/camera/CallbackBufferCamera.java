package com.opera.core.camera;

import android.hardware.Camera;
import android.os.Build;

import com.opera.common.logging.LogCategory;
import com.opera.common.logging.LogLevel;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

/**
 * Delivers frames through reused callback buffers, reaching the Camera buffer methods via
 * reflection.
 */
public class CallbackBufferCamera extends CameraController {

    /**
     * Looks up the buffer callback methods of Camera via reflection.
     */
    public CallbackBufferCamera() {
        try {
            // new byte[1].getClass() is byte[].class, the parameter type of addCallbackBuffer.
            addCallbackBufferMethod =
                Camera.class.getMethod("addCallbackBuffer",
                                       new byte[1].getClass());
            setPreviewCallbackWithBufferMethod =
                    Camera.class.
                    getMethod("setPreviewCallbackWithBuffer",
                              Camera.PreviewCallback.class);
        } catch (NoSuchMethodException ex) {
            LogCategory.CAMERA.log(LogLevel.ERROR,
                  "Problem setting up for addCallbackBuffer: "+ex.toString());
        }
    }

    private void addCallbackBuffer(byte[] callbackBytes) {
        // Does nothing without a camera; an invocation failure is only logged, and the buffer is
        // then not queued.
        if (camera == null) return;
        Object[] args = { callbackBytes };
        try {
            addCallbackBufferMethod.invoke(camera, args);
        } catch (InvocationTargetException ex) {
            LogCategory.CAMERA.log(LogLevel.ERROR,
                  "invoking addCallbackBuffer failed: "+ex.toString());
        } catch (IllegalAccessException ex) {
            LogCategory.CAMERA.log(LogLevel.ERROR,
                  "invoking addCallbackBuffer failed: "+ex.toString());
        }
    }

    private void setCallbackWithBuffer(Camera.PreviewCallback cb) {
        if (camera == null) return;
        Object[] args = { cb };
        try {
            setPreviewCallbackWithBufferMethod.invoke(camera, args);
        } catch (InvocationTargetException e) {
            LogCategory.CAMERA.log(LogLevel.ERROR,
                  "invoking setCallbackWithBuffer failed:" + e);
        } catch (IllegalAccessException e) {
            LogCategory.CAMERA.log(LogLevel.ERROR,
                  "invoking setCallbackWithBuffer failed:" + e);
        }
    }

    @Override
    protected void applyRotation(Camera.Parameters params) {
        // On GT-I9000 the picture rotation is not set at all.
        if (Build.MODEL.equals("GT-I9000")) return;
        super.applyRotation(params);
    }

    /**
     * Callback for preview frames.
     * <p>When a frame is received it becomes the pending frame, and the
     * previous pending buffer is handed back to the camera.
     *
     * @see android.hardware.Camera.PreviewCallback
     */
    @Override
    public void onPreviewFrame(final byte[] data, final Camera cam) {
        cancelStartTimer(true);
        if (data == null) {
            LogCategory.CAMERA.log(LogLevel.ERROR,
                  "No data received in onPreviewFrame callback!");
        } else {
            if (getLock().tryLock()) {
                // hand the last pending buffer back to the camera
                try {
                    // Handing back the old pending buffer keeps the camera supplied from the pool
                    // of 3. A buffer returned by getPreviewFrame is requeued only after a later
                    // getPreviewFrame call takes a newer frame, and the frame that follows it.
                    if (pendingFrame != null) addCallbackBuffer(pendingFrame);
                    pendingFrame = data;
                    newFrame = true;
                    PhotoCapture.getInstance();
                    PhotoCapture.dispatchPendingCallbacks();
                } finally {
                    getLock().unlock();
                }
            } else {
                // we couldn't lock, just send buffer back to get discarded
                addCallbackBuffer(data);
            }
        }
    }

    protected final int getPreviewBufferSize() {
        if (camera == null) return 0;
        Camera.Size cs = camera.getParameters().getPreviewSize();
        // Bytes for one frame at 12 bits per pixel, as in the default NV21 preview format; 640x480
        // needs 460800. Returns 0 without a camera.
        return cs.width*cs.height*3/2;
    }

    /**
     * Creates and initializes the frame buffers and binds the preview
     * callback implementation.
     */
    @Override
    protected void attachPreviewCallback() {
        getLock().lock();
        try {
            int bufferSize = getPreviewBufferSize();
            // Fresh buffers on every attach, sized from the current preview size.
            callbackBuffers = new byte[3][];
            for (int i = 0; i < callbackBuffers.length; i++) {
                callbackBuffers[i] = new byte[bufferSize];
            }
            pendingFrame = null;
            readyFrame = null;
            for (byte[] cbb : callbackBuffers)
                addCallbackBuffer(cbb);
        } finally {
            getLock().unlock();
        }
        // Buffers are queued before the callback is set, so the camera has them when frames start.
        setCallbackWithBuffer(this);
    }

    @Override
    public final byte[] getPreviewFrame() {
        try {
            if (getLock().tryLock(100, TimeUnit.MILLISECONDS)) {
                try {
                    // Only a frame that arrived since the last call is taken; otherwise the ready
                    // frame stays the latest one.
                    if (newFrame) {
                        //swap
                        byte[] temp = readyFrame;
                        // The previous ready buffer becomes pending and is requeued by the next
                        // frame.
                        readyFrame = pendingFrame;
                        pendingFrame = temp;
                        newFrame = false;
                    }
                } finally {
                    getLock().unlock();
                }
            }
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }

        if (readyFrame == null) {
            LogCategory.CAMERA.log(LogLevel.ERROR, "No preview data ready yet!");
            return null;
        }
        return readyFrame;
    }

    /**
     * Deallocates pixel buffers and unbinds the preview callback.
     *
     * @see #attachPreviewCallback
     */
    @Override
    protected void detachPreviewCallback() {
        callbackBuffers = null; 
        pendingFrame = null;
        setCallbackWithBuffer(null);
    }

    private Method setPreviewCallbackWithBufferMethod;
    private Method addCallbackBufferMethod;
    private byte[][] callbackBuffers;
    /**
     * Set when a frame becomes pendingFrame, and cleared when getPreviewFrame takes it.
     */
    protected boolean newFrame;

}
