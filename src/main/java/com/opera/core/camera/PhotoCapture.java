/*
 * Coordinates single-picture capture and preview control over the shared BaseCameraController.
 * captureImage checks the target file and free space, opens the camera, arms a PictureSaver as a
 * one-shot preview callback and sets busy. The outcome comes back through deliverResult, which
 * reports to CoreNatives.a either at once or through a delayed CaptureFinisher. The static suspend
 * and resume bracket pauses: suspend aborts an armed capture, and a startCapture made while
 * suspended is replayed by resume. A static set of request ids is passed to CoreNatives.a one id
 * at a time by dispatchPendingCallbacks, and initCamera publishes the sorted size lists on first
 * use.
 */
package com.opera.core.camera;

import android.hardware.Camera;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.DateFormat;

import com.opera.common.ErrorCode;
import com.opera.common.OperaException;
import com.opera.common.logging.LogCategory;
import com.opera.common.logging.LogLevel;
import com.opera.core.MainHandler;
import com.opera.core.bridge.CoreNatives;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Manages camera preview and picture capture, driving the BaseCameraController
 * instance to manipulate on camera hardware.
 */
public final class PhotoCapture {
    /**
     * Set by captureImage once a capture is armed and cleared when its result is passed on, either
     * in deliverResult's direct path or by CaptureFinisher; while true, captureImage and
     * startCapture refuse with ERR_NOT_AVAILABLE.
     */
    boolean busy = false;
    /**
     * Saver for the armed capture, or null; deliverResult nulls it, so stopCapture and suspend
     * abort a capture only while it is still waiting.
     */
    private PictureSaver pictureCallback;
    /**
     * Records a startCapture call made while suspended, so that resume can replay it.
     */
    private boolean restartPending = false;
    private static PhotoCapture instance = null;
    @SuppressWarnings("unchecked")
    private static Set pendingCallbacks = new HashSet();
    private static boolean suspended = false;

    /**
     * Built lazily; when BaseCameraController has no instance or initCamera throws, instance stays
     * null and the next call tries again, so callers must handle a null return.
     */
    public static PhotoCapture getInstance() {
        if (instance == null) {
            if(BaseCameraController.getInstance() == null) {
                LogCategory.CAMERA.log(LogLevel.ERROR, "Could not initialize camera");
                instance = null;
            } else {
                instance = new PhotoCapture();
                try {
                    instance.initCamera();
                } catch (OperaException e) {
                    LogCategory.CAMERA.log(LogLevel.ERROR, e.describe());
                    instance = null;
                }
            }
        }
        return instance;
    }

    public static void addPendingCallback(long requestId) {
        synchronized (pendingCallbacks) {
            pendingCallbacks.add(requestId);
        }
    }
    public static boolean hasPendingCallback(long requestId) {
        synchronized (pendingCallbacks) {
            return pendingCallbacks.contains(requestId);
        }
    }
    public static void removePendingCallback(long requestId) {
        synchronized (pendingCallbacks) {
            pendingCallbacks.remove(requestId);
        }
    }
    /**
     * The abort reports ERR for an armed capture at once, before the controller is suspended;
     * without an instance only the flag changes.
     */
    public static void suspend() {
        suspended = true;
        if (instance != null) {
            if (instance.pictureCallback != null) {
                instance.pictureCallback.abort();
            }
            BaseCameraController.getInstance().suspend();
        }
    }
    /**
     * The flag is cleared before startCapture runs, otherwise startCapture would just set
     * restartPending again; restartPending is cleared even if startCapture refused because a
     * capture was busy.
     */
    public static void resume() {
        suspended = false;
        if (instance != null) {
            BaseCameraController.getInstance().resume();
            if (instance.restartPending) {
                instance.startCapture();
                instance.restartPending = false;
            }
        }
    }
    /**
     * A zero-length file at path is the empty placeholder left by checkFile when no picture bytes
     * were written, so it is removed before reporting. With immediate false the report goes
     * through a CaptureFinisher posted with a delay of 100, and busy stays true until it runs; if
     * immediate is true or posting fails, CoreNatives.a is called here and busy is cleared.
     */
    public final void deliverResult(long requestId, long nativeResultCode, String path, ErrorCode errorCode, boolean immediate) {
        File f = new File(path);
        try {
            if (f.exists() && f.length() == 0) {
                // cleanup in case previous error left handle open
                f.delete();
            }
        } catch (SecurityException se) {
            LogCategory.CAMERA.log(LogLevel.ERROR, "Error while cleaning up after previous error :"+se);
        }
        pictureCallback = null;
        if (immediate || !MainHandler.getHandler().postDelayed(
                new CaptureFinisher(this, requestId, nativeResultCode, path, errorCode), 100)) {
            LogCategory.CAMERA.log(LogLevel.DEBUG, "Failed to postpone a call to native listener - calling immidiately!");
            CoreNatives.a(requestId, nativeResultCode, path, errorCode.getCode());
            busy = false;
        }
    }
    /**
     * OK means the capture is armed, not that the picture exists: the first preview frame makes
     * PictureSaver take the picture, and the outcome reaches deliverResult later. An error
     * returned here means no callback was armed.
     */
    public final synchronized ErrorCode captureImage(String path, long requestId, long nativeResultCode, int width, int height) {
        if (busy) {
            LogCategory.CAMERA.log(LogLevel.DEBUG, "captureImage : camera busy, returning ERR_NOT_AVAILABLE");
            return ErrorCode.ERR_NOT_AVAILABLE;
        }

        // A null or empty path becomes a timestamp name whose suffix is the millisecond part of
        // the time without padding, so 7 ms ends the name in 7.jpg and 345 ms ends it in 345.jpg.
        if (path == null || path.equals("")) {
            Date now = new Date();
            path = DateFormat.format("yyyyMMdd_hhmmss_", now).toString() + now.getTime() % 1000 + ".jpg";
        }
        String fullPath = resolvePath("/DCIM/Camera/", path);
        // Requires two bytes per pixel of free space; the long casts keep large sizes from
        // overflowing int, so 640x480 asks for 614400 bytes.
        ErrorCode checkResult = checkFile(fullPath, (long)width * (long)height * 2);

        if (checkResult.isError()) {
            LogCategory.CAMERA.log(LogLevel.DEBUG, "captureImage : error from checkResult, aborting");
            return checkResult;
        }

        Camera camera = BaseCameraController.getInstance().openCamera();
        if(camera == null) {
            LogCategory.CAMERA.log(LogLevel.DEBUG, "captureImage : error from getAndroidCamera, aborting");
            return ErrorCode.ERR;
        }

        pictureCallback = new PictureSaver(requestId, nativeResultCode, fullPath);
        
        // busy is set only after every check has passed, so an early error return leaves the
        // object ready for the next request.
        busy = true;

        BaseCameraController.getInstance().setPictureSize(width, height);
        camera.setOneShotPreviewCallback(pictureCallback);
        camera.startPreview();
        return ErrorCode.OK;
    }

    /**
     * Creates the parent directories and rejects low free space, then refuses an existing file and
     * finally creates an empty file to prove the path is writable. An IOException while resolving
     * the canonical path skips only the space check.
     */
    private static ErrorCode checkFile(String file, long expectedAllocation) {
        File f = new File(file);
        try {
            File par = f.getParentFile();
            par.mkdirs();
            StatFs stats = new StatFs(par.getCanonicalPath());
            // Free bytes are the available block count times the block size, both widened to long
            // before multiplying.
            long spaceLeft = (long) stats.getAvailableBlocks() * (long) stats.getBlockSize();
            if (spaceLeft < expectedAllocation) {
                LogCategory.CAMERA.log(LogLevel.ERROR, "checkFile : free space too low, aborting camera operation");
                return ErrorCode.ERR;
            }
        } catch (SecurityException se) {
            LogCategory.CAMERA.log(LogLevel.ERROR, "Security Exception caught while trying to create file: " + file);
            return ErrorCode.ERR;
        } catch (IOException e) {
            LogCategory.CAMERA.log(LogLevel.ERROR, "checkFile : Can't get stats on given path");
        }
        if (f.exists()) {
            return ErrorCode.ERR_FILE_EXISTS;
        }
        try {
            FileOutputStream os = new FileOutputStream(file, false);
            os.close();
        } catch (FileNotFoundException e) {
            return ErrorCode.ERR_FILE_NOT_FOUND;
        } catch (IOException e) {
            return ErrorCode.ERR;
        }
        return ErrorCode.OK;
    }

    /**
     * Flattens the sizes into width and height pairs: 640x480 followed by 320x240 gives {640, 480,
     * 320, 240}.
     */
    private static int[] toSizeArray(List sizes) {
        int[] ret = new int[sizes.size() * 2];
        int pos = 0;
        for (Camera.Size size : (List<Camera.Size>)  sizes) {
            ret[pos++] = size.width;
            ret[pos++] = size.height;
        }
        return ret;
    }

    public static byte[] getPreviewFrame() {
        return BaseCameraController.getInstance().getPreviewFrame();
    }

    public static int[] getPreviewSize() {
        int[] ret = new int[2]; // Stays zeroed when no preview size is known
        Camera.Size s = BaseCameraController.getInstance().getPreviewSize();
        if (s != null) {
            ret[0] = s.width;
            ret[1] = s.height;
        }
        return ret;
    }

    /**
     * Opens the camera only to read its supported sizes, passes each non-empty list sorted by
     * DimensionComparator as a flat array (picture sizes to CoreNatives.a, preview sizes to
     * CoreNatives.b), then releases the camera. A null camera throws, which getInstance turns into
     * a null instance.
     */
    private synchronized void initCamera() throws OperaException {
        Camera cam = BaseCameraController.getInstance().openCamera();

        if (cam == null) {
            throw new OperaException("Camera preview: Could not initialize camera manager");
        }

        DimensionComparator comparator = new DimensionComparator(this);

        List sizes = BaseCameraController.getInstance().getPictureSizes();
        if(sizes != null && !sizes.isEmpty()) {
            Collections.sort(sizes, comparator);
            CoreNatives.a(toSizeArray(sizes));
        }

        sizes = BaseCameraController.getInstance().getPreviewSizes();
        if(sizes != null && !sizes.isEmpty()) {
            Collections.sort(sizes, comparator);
            CoreNatives.b(toSizeArray(sizes));
        }

        BaseCameraController.getInstance().releaseCamera();
    }

    public static int getOrientation() {
        return BaseCameraController.getInstance().getOrientation();
    }

    public static boolean isFrontFacing() {
        return BaseCameraController.getInstance().isFrontFacing();
    }

    /**
     * Ids stay in the set after dispatch; only removePendingCallback takes them out. An
     * IllegalStateException ends the loop, so ids after the failing one are skipped on this call.
     */
    public static void dispatchPendingCallbacks() {
        try {
            synchronized (pendingCallbacks) {
                Iterator it = pendingCallbacks.iterator();
                while (it.hasNext()) {
                    Long id = (Long) it.next();
                    CoreNatives.a(id);
                }
            }
        }
        catch (IllegalStateException e) {
            LogCategory.CAMERA.log(LogLevel.ERROR, "Exception while invoking preview callback: "+e);
        }
    }

    /**
     * Absolute paths pass unchanged; a relative "a.jpg" with "/DCIM/Camera/" becomes the external
     * storage directory followed by /DCIM/Camera/a.jpg, or /sdcard/DCIM/Camera/a.jpg if the
     * storage lookup throws.
     */
    private static String resolvePath(String subpath, String path) {
        File f = new File(path);
        if (f.isAbsolute()) {
            return path;
        }

        try {
            return String.format("%s%s%s", Environment.getExternalStorageDirectory().toString(), subpath, path);
        } catch (Exception e) {
            LogCategory.CAMERA.log(LogLevel.ERROR, "Caught exception while trying to get external storage dir, will try default path: '/sdcard'");
            return String.format("/sdcard%s%s", subpath, path);
        }
    }

    /**
     * OK means only that enablePreview was queued on the main handler's thread or deferred until
     * resume.
     */
    public final synchronized ErrorCode startCapture() {
        if (busy) {
            return ErrorCode.ERR_NOT_AVAILABLE;
        }
        if (suspended) {
            restartPending = true;
            return ErrorCode.OK;
        }
        MainHandler.getHandler().post(new StartPreviewTask(this));
        return ErrorCode.OK;
    }

    /**
     * Aborting reports ERR for any capture in flight. An IllegalStateException from disablePreview is
     * logged and not rethrown.
     */
    public final synchronized void stopCapture() {
        // abort goes through deliverResult, which clears pictureCallback, so a second stopCapture
        // does not abort again.
        if (pictureCallback != null) {
            pictureCallback.abort();
        }

        try {
            BaseCameraController.getInstance().disablePreview();
        } catch (IllegalStateException e) {
            LogCategory.CAMERA.log(LogLevel.ERROR, "Error while trying to stop preview:"+e);
        }
    }
}
