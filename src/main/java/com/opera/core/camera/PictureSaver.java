/*
 * Carries one capture request from the first preview frame to its result. That frame triggers
 * takePicture with this object as the JPEG callback; onPictureTaken writes the bytes to path and
 * reports through PhotoCapture.deliverResult, while onError reports ERR at once. Both of these
 * then release the controller and post a RestartPreviewTask on the main handler. abort reports ERR
 * immediately and marks the object so that later camera callbacks are ignored.
 */
package com.opera.core.camera;

import android.hardware.Camera;

import com.opera.common.ErrorCode;
import com.opera.common.logging.LogCategory;
import com.opera.common.logging.LogLevel;
import com.opera.core.MainHandler;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * PhotoCapture helper class. Performs camera hardware callbacks when take image action is completed.
 */
final class PictureSaver implements Camera.ErrorCallback, Camera.PictureCallback, Camera.PreviewCallback {

    /**
     * nativeResultCode is the one passed by captureImage and is reported back unchanged.
     */
    private long requestId;
    private long nativeResultCode;
    private String path;
    /**
     * Set only by abort and checked first by every callback, so a request already reported by
     * abort is not reported a second time.
     */
    private boolean aborted;

    public PictureSaver(long requestId, long nativeResultCode, String path) {
        this.requestId = requestId;
        this.nativeResultCode = nativeResultCode;
        this.path = path;
        aborted = false;
    }

    public final void abort() {
        aborted = true;
        LogCategory.CAMERA.log(LogLevel.DEBUG, "aborted waiting for callback");
        PhotoCapture.getInstance().deliverResult(requestId, nativeResultCode, path, ErrorCode.ERR, true);
    }

    /**
     * Opening failures map to ERR_FILE_NOT_FOUND, while other IO errors and OutOfMemoryError map
     * to ERR; this report is delayed (immediate false), unlike the one from onError.
     */
    public final void onPictureTaken(byte[] data, Camera camera) {
        if (aborted) {
            LogCategory.CAMERA.log(LogLevel.DEBUG, "onPictureTaken received when already aborted");
            return;
        }
        if (data != null) {
            ErrorCode result = ErrorCode.OK;
            try {
                FileOutputStream os = new FileOutputStream(path);
                try {
                    os.write(data);
                } finally {
                    os.close();
                }
            } catch (FileNotFoundException e) {
                result = ErrorCode.ERR_FILE_NOT_FOUND;
            } catch (IOException e) {
                result = ErrorCode.ERR;
            } catch (OutOfMemoryError e) {
                result = ErrorCode.ERR;
            } 
            PhotoCapture.getInstance().deliverResult(requestId, nativeResultCode, path, result, false);
        } else {
            LogCategory.CAMERA.log(LogLevel.ERROR, "onPicruteTaken: Error: no data!");
            PhotoCapture.getInstance().deliverResult(requestId, nativeResultCode, path, ErrorCode.ERR, false);
        }
        BaseCameraController.getInstance().release();
        scheduleRestartPreview();
    }

    public final void onError(int error, Camera camera) {
        LogCategory.CAMERA.log(LogLevel.ERROR, String.format("onError: %d", error));
        if (aborted) {
            LogCategory.CAMERA.log(LogLevel.DEBUG, "onError received when already aborted");
            return;
        }
        PhotoCapture.getInstance().deliverResult(requestId, nativeResultCode, path, ErrorCode.ERR, true);
        BaseCameraController.getInstance().release();
        scheduleRestartPreview();
    }

    public final void onPreviewFrame(byte[] data, Camera camera) {
        if (aborted) {
            LogCategory.CAMERA.log(LogLevel.DEBUG, "onPreviewFrame received when already aborted");
            return;
        }
        // The third argument of takePicture is the JPEG callback, so onPictureTaken receives JPEG
        // bytes; no shutter or raw callback is used.
        camera.takePicture(null, null, this);
    }

    private void scheduleRestartPreview() {
        MainHandler.getHandler().post(new RestartPreviewTask(this));
    }
}
