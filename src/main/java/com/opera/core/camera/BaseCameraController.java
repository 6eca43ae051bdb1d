/*
 * Chooses one camera implementation per API level, shares it through a static instance, and counts
 * the owners of the one hardware Camera it holds. openCamera opens the hardware and binds the
 * preview window on first use, then adds an owner. release removes an owner and, once none are
 * left, schedules ReleaseCameraTask to close the camera 100 ms later. releaseCamera closes it at
 * once. suspend and resume bracket activity pauses: suspend records whether the preview was on and
 * frees the hardware, and resume posts ResumePreviewTask to MainHandler only in that case.
 * Subclasses supply the preview, size and orientation work.
 */
package com.opera.core.camera;

import android.hardware.Camera;
import android.os.Build;

import com.opera.common.AndroidVersion;
import com.opera.common.AppHelper;
import com.opera.common.logging.LogCategory;
import com.opera.common.logging.LogLevel;
import com.opera.core.Camera11Controller;
import com.opera.core.Camera5Controller;
import com.opera.core.Camera7Controller;
import com.opera.core.Camera8Controller;
import com.opera.core.Camera9Controller;
import com.opera.core.CameraSupport;
import com.opera.core.MainHandler;

import java.util.List;
import java.util.Timer;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A top level camera controller class chosen by the {@link #getInstance()}.
 */
public abstract class BaseCameraController implements Camera.ErrorCallback, Camera.PreviewCallback {

    /**
     * Created lazily by getInstance and then reused. A null result is not stored as a decision, so
     * the capability checks run again on the next call.
     */
    private static BaseCameraController instance = null; // Singleton
    /**
     * In this class, only suspend writes this flag and only resume reads it. It starts false, so a
     * resume with no earlier suspend posts nothing.
     */
    protected boolean running = false;

    public abstract Camera.Size getPreviewSize();
    public abstract byte[] getPreviewFrame();

    /**
     * openCamera calls this once for each fresh hardware open, while holding the controller's
     * monitor. A false result is only logged, and the open still goes ahead.
     */
    protected abstract boolean bindPreviewWindow();

    protected abstract void setPictureSize(int width, int height);

    public abstract void disablePreview();
    public abstract void enablePreview();
    public abstract void restartPreview();
    public abstract boolean isPreviewEnabled();
    public abstract List getPictureSizes();
    public abstract List getPreviewSizes();
    public abstract int getOrientation();
    public abstract boolean isFrontFacing();

    /**
     * Null until setPreviewWindow or a subclass sets it. createPreviewWindow in this class sets it
     * back to null, and openCamera logs its value after binding.
     */
    protected PreviewWindow previewWindow = null;

    public final PreviewWindow getPreviewWindow() {
        return previewWindow;
    }

    /**
     * Records whether the preview is enabled, disables the preview and releases the hardware camera.
     */
    public void suspend() {
        // running records whether the preview is enabled. resume posts work only while
        // it is true.
        running = isPreviewEnabled();
        // isPreviewEnabled must be read before this call. In the other order, running would always
        // record the disabled state and resume would never post anything.
        disablePreview();
        // This closes the hardware camera at once and resets useCount to zero, whatever owners are
        // still counted.
        releaseCamera();
    }

    /**
     * Note that this does not necessarily imply that camera hardware will be actually started.
     *
     * The work is posted to the MainHandler, and only when the preview was enabled on {@link #suspend()}.
     */
    public void resume() {
        // The flag is not cleared here, so two resume calls after one suspend post two tasks.
        if (running) {
            // enablePreview runs later on the handler's thread, not on the thread that called
            // resume.
            MainHandler.getHandler().post(new ResumePreviewTask(this));
        }
    }

    /**
     * release creates this timer when first needed, and cancelReleaseTimer drops it. A cancelled
     * Timer cannot schedule again, so the field is set to null and a new Timer is built next time.
     */
    private Timer mReleaseTimer;

    /**
     * This method is not synchronized itself, but its only callers, openCamera and releaseCamera,
     * are.
     */
    private void cancelReleaseTimer() {
        if (mReleaseTimer != null) {
            mReleaseTimer.cancel();
            mReleaseTimer = null;
        }
    }

    /**
     * Each openCamera adds one and each release subtracts one. The count is clamped at zero, and
     * releaseCamera resets it to zero.
     */
    private int useCount; // Counts active owners

    /**
     * Returns null until the first openCamera creates the lock. After that the same lock is always
     * returned.
     */
    public final Lock getLock() {
        return lock;
    }

    /**
     * This class creates the lock but never acquires it, so locking is left to the code that calls
     * getLock.
     */
    private ReentrantLock lock;
    /**
     * Reuses an open camera, and only the first open binds the preview window. May return null
     * when Camera.open fails; useCount is still incremented in that case.
     */
    public final synchronized Camera openCamera() {
        // Only a missing handle leads to an open. When a handle is already present, the call just
        // counts one more owner and cancels any pending close.
        if (camera == null) {
            if (lock == null) {
                lock = new ReentrantLock();
            }
            // If the open fails, camera stays null, and the next openCamera enters this branch
            // again and retries.
            camera = openHardwareCamera();
            LogCategory.CAMERA.log(LogLevel.DEBUG, "Binding previewWindow..");
        
            // Binding runs even when the open returned null; a false result only produces the log
            // line below.
            if (!bindPreviewWindow()) {
                LogCategory.CAMERA.log(LogLevel.DEBUG, "Cannot bind preview window. Camera may not work properly.");
            }
            LogCategory.CAMERA.log(LogLevel.DEBUG, "Preview window: " + (previewWindow != null ? previewWindow.toString() : "mPreviewWindow is null!"));
        
        }
        // Cancelling a pending delayed release lets a release followed by a quick reopen keep the
        // same hardware handle.
        cancelReleaseTimer();
        // Example: two opens followed by one release leave useCount at 1, so no close is
        // scheduled.
        useCount++;
        // The error callback is set again on every call, and a null handle skips it.
        if (camera != null) {
            camera.setErrorCallback(this);
        }
        return camera;
    }
    
    //Called from Camera instance
    @Override
    public synchronized void onError(int error, Camera camera) {
        // Only a camera service crash drops the handle, so the next openCamera opens a fresh
        // camera. Other error codes are ignored here.
        if (error == Camera.CAMERA_ERROR_SERVER_DIED) {
            LogCategory.CAMERA.log(LogLevel.DEBUG, "Trying to reinstantiate hardware camera after camera service crash...");
            // releaseCamera also cancels any pending delayed close and zeroes useCount, so owners
            // still holding the dead Camera are no longer counted.
            if (BaseCameraController.this.camera != null) {
                releaseCamera();
            }
        }
    }

    /**
     * Example: with useCount 1 and a handle open, release drops the count to 0 and schedules
     * ReleaseCameraTask. A second release before the task runs drops it to -1, logs the warning,
     * clamps it to 0 and schedules another task on the same timer.
     */
    public final synchronized void release() {
        useCount--;
        if (useCount < 0) {
            LogCategory.CAMERA.log(LogLevel.DEBUG, "Realeasing camera too many times!");
            useCount = 0;
        }
        // When the last owner releases, closing waits 100 ms. An openCamera in that window cancels
        // the timer and keeps the camera open.
        if (useCount == 0) {
            // Use delayed release, so that camera can be temporarily release-obtained
            if (camera != null) {
                // The existing timer is reused, and each release that reaches zero adds one more
                // task to it.
                if (mReleaseTimer == null) {
                    mReleaseTimer = new Timer();
                }
                // The task runs on the Timer's own thread. releaseCamera is synchronized, so it
                // waits for any openCamera or release already in progress.
                mReleaseTimer.schedule(new ReleaseCameraTask(this), 100);
            }
        }
    }
    
    /**
     * Nothing is rebound here. bindPreviewWindow runs only on a fresh open, so a window set while
     * the camera is already open is only seen by code that reads the field later.
     */
    public final synchronized void setPreviewWindow(PreviewWindow window) {
        previewWindow = window;
    }

    /**
     * Camera.open throws a RuntimeException when no camera can be opened. The caller then gets
     * null.
     */
    protected Camera openHardwareCamera() {
        Camera camera = null;
        try {
            // Camera.open() opens the first back-facing camera and returns null when there is
            // none. A device with only a front camera therefore also yields null, without an
            // exception.
            camera = Camera.open();
        } catch (RuntimeException e) { // No camera available
        }
        return camera;
    }

    public static BaseCameraController getInstance() {
        // Once a controller exists, it is returned without repeating the camera check or the
        // version checks.
        if (instance != null) {
            return instance;
        }
        // From level 5 on, a device without a camera gets null here before any controller is
        // created.
        if (AndroidVersion.isAtLeast(Build.VERSION_CODES.ECLAIR) && !CameraSupport.hasCamera(AppHelper.getActivity())) {
            LogCategory.CAMERA.log(LogLevel.DEBUG, "No camera support on this device.");
            return null;
        }
        
        // Versions are tested from newest to oldest, so the highest matching level wins. HONEYCOMB
        // is level 11.
        if(AndroidVersion.isAtLeast(Build.VERSION_CODES.HONEYCOMB)) {
            LogCategory.CAMERA.log(LogLevel.DEBUG, "Using Camera API Level 11");
            instance = Camera11Controller.create();
        } else if (AndroidVersion.isAtLeast(Build.VERSION_CODES.GINGERBREAD)) {
            // Example: level 10 fails HONEYCOMB (11) but passes GINGERBREAD (9), so it ends here
            // with a LegacyCamera.
            LogCategory.CAMERA.log(LogLevel.DEBUG, "Using Camera API Level 9");
            instance = Camera9Controller.create();
        } else if (AndroidVersion.isAtLeast(Build.VERSION_CODES.FROYO)) {
            LogCategory.CAMERA.log(LogLevel.DEBUG, "Using Camera API Level 8");
            instance = Camera8Controller.create();
        } else if (AndroidVersion.isAtLeast(Build.VERSION_CODES.ECLAIR_MR1)) {
            LogCategory.CAMERA.log(LogLevel.DEBUG, "Using Camera API Level 7");
            instance = Camera7Controller.create();
        } else if (AndroidVersion.isAtLeast(Build.VERSION_CODES.ECLAIR)) {
            LogCategory.CAMERA.log(LogLevel.DEBUG, "Using Camera API Level 5");
            instance = Camera5Controller.create();
        } else {
            LogCategory.CAMERA.log(LogLevel.DEBUG, "No camera implementation class for given SDK");
            // This branch is reached only below level 5, where the earlier hasCamera check was
            // skipped. The null result is not remembered, so every later call repeats the checks.
            instance = null;
        }
        
        return instance;
    }

    /**
     * The base class cannot build a window from a texture, so it only clears previewWindow.
     */
    public synchronized void createPreviewWindow(int textureId) {
        LogCategory.CAMERA.log(LogLevel.ERROR, "Default camera won't create preview window from texture - it's available from API 11");
        previewWindow = null;
    }
    /**
     * The single hardware handle: null before the first successful open and after each
     * releaseCamera. openCamera, onError and release all test it for null.
     */
    protected Camera camera;
    
    /**
     * Closes the hardware now, drops any pending delayed release and forgets all owners.
     */
    final synchronized void releaseCamera() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
        // Timer.cancel may be called from one of the timer's own tasks, which is the path a
        // ReleaseCameraTask takes. Any other queued task is dropped.
        cancelReleaseTimer();
        // Example: after this reset, a stray release takes useCount to -1, clamps it to 0, and
        // finds camera null, so nothing is scheduled.
        useCount = 0;
    }

    @Override
    protected void finalize() throws Throwable {
        // A handle that is still open when the object is finalized is closed here. The field and
        // the count are left as they are.
        if (camera != null) {
            camera.release();
        }
        super.finalize();
    }

}
