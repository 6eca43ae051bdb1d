package com.opera.core.camera;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.view.Surface;
import android.view.SurfaceView;

import com.opera.common.AppHelper;
import com.opera.common.logging.LogCategory;
import com.opera.common.logging.LogLevel;
import com.opera.core.MainHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.TimeUnit;

/**
 * Camera handling on top of BaseCameraController: preview frames, preview and
 * picture sizes, picture rotation and auto-focus triggered by the
 * accelerometer.
 */
public class CameraController extends BaseCameraController
                              implements Camera.AutoFocusCallback,
                                         SensorEventListener
{

    /**
     * Number of times enabling the preview was retried because the camera
     * could not be opened.
     */
    protected int retryCount;

    /**
     * Whether the preview is enabled; set by {@code enablePreview()} and
     * cleared by {@code disablePreview()}.
     */
    protected boolean previewEnabled;

    /**
     * Cached by getPictureSizes: index 0 is the size closest to the screen, index 1 the largest;
     * both may be the same size.
     */
    protected List pictureSizes;

    /**
     * Runs when an auto-focus finishes, successful or not. Clearing the flag lets startAutoFocus
     * run again, and another attempt is scheduled 10 seconds later.
     */
    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        autoFocusInProgress = false;
        scheduleAutoFocusRetry();
    }

    /**
     * Sets the picture rotation from the current orientation. Override to do
     * something else.
     */
    protected void applyRotation(Camera.Parameters params) {
        // Maps orientation 0..3 to degrees: 0 gives 450 % 360 = 90, 1 gives 0, 2 gives 270, 3
        // gives 180.
        int rotate = (5 - getOrientation()) * 90 % 360;
        params.setRotation(rotate);
        LogCategory.CAMERA.log(LogLevel.DEBUG, "rotation set to: "+rotate);
    }

    /**
     * Disables the preview: stops auto-focus and the sensor listener, stops
     * the camera preview and releases the camera.
     */
    @Override
    public final synchronized void disablePreview() {
        // Called with false, so a pending first-frame check is dropped without changing the focus
        // mode. Resetting retryCount gives the next enablePreview its full 10 attempts.
        cancelStartTimer(false);
        retryCount = 0;
        if (!previewEnabled) {
            // When the preview is not enabled, only the running flag is cleared; the camera is not
            // touched.
            if (running) {
                running = false;
            } else {
                LogCategory.CAMERA.log(LogLevel.DEBUG,
                      "disablePreview: Preview already disabled, call ignored.");
            }
            return;
        }

        previewEnabled = false;
        if (camera != null) {
            unregisterSensor();
            // focusPending is set only by startAutoFocus, after checking the same autofocus
            // feature.
            if (camera != null && focusPending) {
                Context ac = AppHelper.getActivity().getApplicationContext();
                PackageManager pm =  ac.getPackageManager();
                if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS)) {
                    camera.cancelAutoFocus();
                    cancelAutoFocusTimer();
                    focusPending = false;
                }
            }
            // The preview is stopped before the callback is detached and the frames dropped, so no
            // frame lands in the fields after they are cleared.
            camera.stopPreview();
            detachPreviewCallback();
            // Clearing readyFrame too makes getPreviewFrame return null until a new frame arrives.
            pendingFrame = readyFrame = null;
            // unbind hardware camera
            release();
        }
    }

    /**
     * Enables the preview; while the camera cannot be opened this is retried
     * every 500 ms, up to 10 times.
     */
    @Override
    public final synchronized void enablePreview() {
        if (previewEnabled) {
            LogCategory.CAMERA.log(LogLevel.DEBUG,
                  "eneablePreview: Preview already enabled, call ignored.");
            return;
        }
        // these models always need the preview surface bound
        if (blacklistedModels.contains(Build.MODEL)) {
            // focusMode is static, so this applies to every controller instance.
            focusMode = FocusState.NEEDED;
        }
        // Retrying stops once openCamera returns a camera, or after 10 retries of 500 ms, about 5
        // seconds. previewEnabled must be set first, because restartPreview does nothing unless it is
        // set and a camera is open.
        if (!(openCamera() == null) || retryCount >= 10) {
            running = false;
            previewEnabled = true;
            retryCount = 0;
            restartPreview();
            return;
        }
        // EnablePreviewTask calls enablePreview again; the retry count grows only on this path.
        MainHandler.getHandler().postDelayed(new EnablePreviewTask(this), 500);
        retryCount++;
    }


    /**
     * Picks the supported preview size whose area is closest to a quarter of the screen, and
     * caches it. Example: an 800x480 screen gives a target of 96000 pixels, and a 400x240 size is
     * taken at once. Returns null, without caching, when no sizes are advertised.
     */
    private Camera.Size chooseFitPreviewSize() {
        if (fitPreviewSize != null) return fitPreviewSize;
        int vxvy = 2;
        int sx = AppHelper.getScreenWidth(AppHelper.getActivity());
        int sy = AppHelper.getScreenHeight(AppHelper.getActivity());
        int targetSize = sx * sy / (vxvy * vxvy);
        Camera.Size fitSize = null;
        List sizes = getPreviewSizes();
        if (sizes != null && sizes.size() > 0) {
            for (Object obj : previewSizes) {
                Camera.Size size = (Camera.Size)obj;
                // a size of exactly half the screen is taken right away
                if (size.width*vxvy == sx && size.height*vxvy == sy) {
                    fitSize = size;
                    break;
                }
                // Ties keep the earlier size, since replacement needs a strictly smaller
                // difference.
                if (fitSize == null) fitSize = size;
                else fitSize = Math.abs(size.width*size.height - targetSize) <
                               Math.abs(fitSize.width*fitSize.height - targetSize)
                               ? size : fitSize;
            }
            fitPreviewSize = fitSize;
        }
        return fitPreviewSize;
    }


    /**
     * @return The latest preview frame, or null if none has arrived yet.
     */
    @Override
    public byte[] getPreviewFrame() {
        // Waits at most 100 ms for the lock. On a timeout or an interrupt, the previous readyFrame
        // is returned unchanged, which may be null.
        try {
            if (getLock().tryLock(100, TimeUnit.MILLISECONDS)) {
                try {
                    // take the latest frame
                    readyFrame = pendingFrame;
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

    @Override
    public final Camera.Size getPreviewSize() {
        // The preview size of the camera may not be initialized yet;
        // then the chosen fit size is returned instead.
        Camera.Size size = chooseFitPreviewSize();
        if (camera != null) {
            Camera.Size previewSize = camera.getParameters().getPreviewSize();
            // A size with a zero dimension is treated as not yet initialized.
            if (previewSize.width != 0 && previewSize.height != 0) return previewSize;
        }
        return size;
    }

    /**
     * Picks two picture sizes: the one closest to the screen size and the
     * largest one. The list is cached.
     *
     * @return The two picture sizes; null if the camera is not available or
     *         advertises no picture sizes.
     */
    @Override
    public final List getPictureSizes() {
        if (camera == null) return null;
        if (pictureSizes == null) {
            openCamera(); //get parameters
            Camera.Parameters params = camera.getParameters();
            List<Camera.Size> sizes = params.getSupportedPictureSizes();
            // An empty list is not cached, so the next call tries again.
            if (sizes.size() <= 0) {
                LogCategory.CAMERA.log(LogLevel.ERROR,
                      "getSupportedPictureSizes returned an empty list");
                return null;
            }
            Camera.Size smallest = sizes.get(0);
            Camera.Size biggest = sizes.get(0);
            int width = AppHelper.getScreenWidth(AppHelper.getActivity());
            int height = AppHelper.getScreenHeight(AppHelper.getActivity());
            for (Object obj : sizes) {
                Camera.Size size = (Camera.Size)obj;
                // On models whose lowercased name contains "desire hd", the largest size is capped
                // at 6371328 pixels; a choice over the cap is replaced by whichever size comes
                // next.
                if (Build.MODEL.toLowerCase().contains("desire hd")) {
                    if (biggest.width*biggest.height > 6371328) biggest = size;
                    else if (size.width*size.height > biggest.width*biggest.height &&
                             size.width*size.height <= 6371328) biggest = size;
                } else {
                    biggest = size.width*size.height > biggest.width*biggest.height
                        ? size : biggest;
                }
                // A size equal to the screen with width and height swapped is taken. Its area
                // difference is 0, so no later size can replace it.
                if (size.width == height && size.height == width) {
                    smallest = size;
                    continue;
                }
                // Square sizes are not compared for the closest size.
                if (size.width == size.height) continue;
                smallest = Math.abs(size.width*size.height - width*height) <
                           Math.abs(smallest.width*smallest.height - width*height)
                           ? size : smallest;
            }
            pictureSizes = new ArrayList(2);
            pictureSizes.add(smallest);
            pictureSizes.add(biggest);
            releaseCamera();
        }
        return pictureSizes;
    }

    /**
     * @return A list of preview sizes advertised by the camera; cached after
     *         the first call.
     */
    @Override
    public final List getPreviewSizes() {
        // Opens the camera only to read the supported sizes, then releases it; the list is cached
        // once it is non-null. A camera that cannot be opened gives null.
        if (previewSizes == null) {
            if (openCamera() != null)
                previewSizes = camera.getParameters().getSupportedPreviewSizes();
            releaseCamera();
        }
        return previewSizes;
    }

    @Override
    public final boolean isPreviewEnabled() {
        // Reports only the previewEnabled flag. enablePreview also sets it when its retries run out
        // without a camera.
        return previewEnabled;
    }

    /**
     * Stores the latest preview frame and notifies PhotoCapture.
     */
    @Override
    public void onPreviewFrame(final byte[] data, final Camera cam) {
        // Any frame cancels the 5-second first-frame check; if the focus mode is still
        // unspecified, it becomes NOT_NEEDED. Null frames are ignored.
        cancelStartTimer(true);
        if (data == null) return;
        // Never blocks the camera callback: if a reader holds the lock, this frame is dropped.
        if (!getLock().tryLock()) return;
        try {
            pendingFrame = data;
            PhotoCapture.getInstance();
            PhotoCapture.dispatchPendingCallbacks();
        } finally {
            getLock().unlock();
        }
    }

    @Override
    public final synchronized void restartPreview() {
        // Configures and starts the hardware preview. Does nothing unless enablePreview has marked
        // it enabled and a camera is open.
        if (!previewEnabled || camera == null) return;
        Camera.Size fitSize = chooseFitPreviewSize();
        if (fitSize != null) {
            int pictureWidth = fitSize.width;
            int pictureHeight = fitSize.height;
            Camera.Size previewSize = chooseFitPreviewSize();
            int previewXSize = pictureWidth != 0 ? pictureWidth :
                    previewSize != null ? previewSize.width : pictureWidth;
            int previewYSize = pictureHeight != 0 ? pictureHeight :
                    previewSize != null ? previewSize.height : pictureHeight;
            // A picture size of 0x0 leaves the picture size as it is; only frame rate, preview
            // size and rotation are set.
            setCameraParameters(0, 0, previewXSize, previewYSize);
        }
        // Attached after the preview size is set, since the buffer subclasses size their buffers
        // from it. It is also attached before startPreview, so the first frame is caught.
        attachPreviewCallback();
        if (focusMode == FocusState.UNSPECIFIED) {
            // Wait for previews to arrive; if none arrive within 5 seconds,
            // the preview surface is bound and the preview restarted.
            scheduleStartTimer();
        } else if (focusMode == FocusState.NEEDED) {
            // With NEEDED the surface is bound before camera.startPreview. With NOT_NEEDED there
            // is neither binding nor a 5-second check.
            bindPreviewWindow();
            scheduleStartTimer();
        }
        try {
            // If startPreview throws, auto-focus is not started and the error is only logged.
            camera.startPreview();
            startAutoFocus();
        } catch (RuntimeException ex) {
            LogCategory.CAMERA.log(LogLevel.ERROR,
                  "RuntimeException occured while restarting preview: " + ex);
        }
    }

    /**
     * Sets picture and preview parameters on the open hardware camera.
     *
     * @param pictureXSize Width of the captured photo.  This will only be set
     *                     if both this and pictureYSize != 0.
     * @param pictureYSize The height of the photo.  See pictureXSize.
     * @param previewXSize The width of the preview frames you will be getting.
     * @param previewYSize The height of the preview frames you will be getting.
     */
    private void setCameraParameters(int pictureXSize,
                                     int pictureYSize,
                                     int previewXSize,
                                     int previewYSize)
    {
        if (camera == null) {
            LogCategory.CAMERA.log(LogLevel.ERROR,
                  "Cannot set parameters when hardware camera is not opened yet!");
            return;
        }
        Camera.Parameters params = camera.getParameters();
        if (params == null) {
            LogCategory.CAMERA.log(LogLevel.ERROR, "Can't get camera parameters!");
            return;
        }
        // JPEG format and quality 95 are set only together with a picture size.
        if (pictureXSize != 0 && pictureYSize != 0) {
            params.setPictureSize(pictureXSize, pictureYSize);
            params.setPictureFormat(ImageFormat.JPEG);
            params.setJpegQuality(95);
        }
        if (previewXSize != 0 && previewYSize != 0) {
            // use 10 fps, or the closest supported rate
            List<Integer> supportedFrameRates =
                params.getSupportedPreviewFrameRates();
            // Prefers 10 fps; if no list is reported, 10 is set anyway.
            int fixedFpsInt = 10;
            if (supportedFrameRates == null) {
                params.setPreviewFrameRate(fixedFpsInt);
            } else if (supportedFrameRates.contains(new Integer(fixedFpsInt))) {
                params.setPreviewFrameRate(fixedFpsInt);
            } else {
                // not there, pick closest from list
                Integer fitFps = new Integer(0);
                // fitFps starts at 0, so the first rate is taken, and after it only a strictly
                // closer rate wins; ties keep the earlier rate. Example: [15, 24, 30] gives 15,
                // [5, 15] gives 5, and [20, 30] gives 20. Only an empty list falls back to 10.
                for (Object obj : supportedFrameRates) {
                    Integer supportedFps = (Integer)obj;
                    fitFps = fitFps.intValue() == 0 ||
                             Math.abs(supportedFps.intValue()-fixedFpsInt) <
                             Math.abs(fitFps.intValue()-fixedFpsInt) ?
                             supportedFps : fitFps;
                }
                // safety check
                if (fitFps.intValue() != 0) {
                    params.setPreviewFrameRate(fitFps);
                } else {
                    LogCategory.CAMERA.log(LogLevel.DEBUG,
                          String.format("Could not find suitable preview frame rate, %d requested", fixedFpsInt));
                    params.setPreviewFrameRate(fixedFpsInt);
                }
            }
            params.setPreviewSize(previewXSize, previewYSize);
        }

        // Rotation is reapplied on every call, even when only one of the sizes is set.
        applyRotation(params);

        camera.setParameters(params);
    }

    /**
     * Sets the picture size; only applied if both values are non-zero.
     */
    @Override
    protected final void setPictureSize(int width, int height) {
        setCameraParameters(width, height, 0, 0);
    }

    /**
     * Binds the preview callback implementation.
     */
    protected void attachPreviewCallback() {
        if (camera != null) {
            camera.setPreviewCallback(this);
        }
    }

    /**
     * Unbinds the preview callback.
     *
     * @see #attachPreviewCallback
     */
    protected void detachPreviewCallback() {
        if (camera != null) {
            camera.setPreviewCallback(null);
        }
    }

    /**
     * BufferedCamera overrides this to use Display.getRotation.
     */
    protected int getDisplayRotation() {
        return AppHelper.getActivity().
                    getWindowManager().getDefaultDisplay().
                    getOrientation();
    }

    @Override
    public int getOrientation() {   
        // normalize screen landscape/portrait
        Activity act = AppHelper.getActivity();
        // When the screen is wider than tall at rotation 0 or 2, or taller than wide at 1 or 3,
        // the value is shifted a quarter turn. Example: landscape at rotation 0 gives ROTATION_90,
        // portrait at rotation 3 gives ROTATION_0. A square screen is never shifted.
        int sx = AppHelper.getScreenWidth(act);
        int sy = AppHelper.getScreenHeight(act);
        int ro = getDisplayRotation();
        // shift by a quarter turn when the screen size and rotation disagree
        if (sx > sy && (ro == 0 || ro == 2) ||
            sx < sy && (ro == 1 || ro == 3))
        {
            switch (ro) {
                case Surface.ROTATION_0:
                    return Surface.ROTATION_90;
                case Surface.ROTATION_90:
                    return Surface.ROTATION_180;
                case Surface.ROTATION_180:
                    return Surface.ROTATION_270;
                case Surface.ROTATION_270:
                    return Surface.ROTATION_0;
            }
        }
        return ro;
    }

    @Override
    public boolean isFrontFacing() {
        return false;
    }

    /**
     * If the preview surface has already been created, calls the necessary
     * functions on the camera to establish the previewCallback hook.
     *
     * @return The success of the operation
     */
    @Override
    protected boolean bindPreviewWindow() {
        if (previewWindow == null ||
            !(previewWindow instanceof SurfaceView) ||
            camera == null)
        {
            return false;
        }
        // Unless the focus mode is NEEDED, the surface is not bound, yet the call still reports
        // success.
        if (focusMode != FocusState.NEEDED) return true;
        int w = 0, h = 0;
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The window is sized to the camera's current preview size, or 0x0 if none is reported.
        if (size != null) {
            w = size.width;
            h = size.height;
        }
        LogCategory.CAMERA.log(LogLevel.DEBUG, String.format(
                "Using camera previewSurface size: %d %d", w, h));
        previewWindow.setPreviewSize(w, h);
        LogCategory.CAMERA.log(LogLevel.DEBUG,
                String.format("Bind preview surface "+previewWindow.toString()));
        try {
            camera.setPreviewDisplay(((SurfaceView)previewWindow).getHolder());
        } catch (IOException ex) {
            return false;
        }
        return true;
    }

    @Override
    public final void suspend() {
        super.suspend();
        unregisterSensor();
    }

    @Override
    public final void resume() {
        super.resume();
        // Registers only if startAutoFocus has already looked up the accelerometer.
        SensorManager sm = (SensorManager)AppHelper.getActivity().
                                                       getSystemService(Context.SENSOR_SERVICE);
        registerSensor(sm);
    }

    /**
     * Cancels the timer that waits for the first preview frame. When called
     * because a frame arrived and the focus mode is still unspecified, no
     * preview surface needs to be bound.
     */
    protected synchronized void cancelStartTimer(boolean previewCallback) {
        if (retryTimer != null) {
            synchronized (retryTimer) {
                // A cancelled Timer cannot schedule again, hence the reset to null.
                retryTimer.cancel();
                retryTimer = null;
            }
            // Only the first frame after scheduling changes the focus mode, because later calls
            // find the timer null.
            if (previewCallback && focusMode == FocusState.UNSPECIFIED) {
                focusMode = FocusState.NOT_NEEDED;
            }
        }
    }

    /**
     * Schedules PreviewStartTask to run in 5 seconds unless a preview frame
     * arrives first.
     */
    protected synchronized void scheduleStartTimer() {
        // Reuses the existing Timer; the task runs on the Timer's own thread.
        if (retryTimer == null) retryTimer = new Timer();
        retryTimer.schedule(new PreviewStartTask(this, this), 5*1000);
    }

    protected final void cancelAutoFocusTimer() {
        if (focusTimer != null) {
            synchronized (focusTimer) {
                // A cancelled Timer cannot be reused, so scheduleAutoFocusRetry creates a new one.
                focusTimer.cancel();
                focusTimer = null;
            }
        }
    }

    private synchronized void scheduleAutoFocusRetry() {
        if (focusTimer == null) focusTimer = new Timer();
        focusTimer.schedule(new FocusResetTask(this), 10*1000);
    }

    protected final void startAutoFocus() {
        // Skipped while an auto-focus is in progress; onAutoFocus clears the flag.
        if (camera == null || autoFocusInProgress) return;
        Camera.Parameters param = camera.getParameters();
        if (param == null) return;
        String mode = param.getFocusMode();
        if (Camera.Parameters.FOCUS_MODE_AUTO.equals(mode) || Camera.Parameters.FOCUS_MODE_MACRO.equals(mode)) {
            Context ac = AppHelper.getActivity().getApplicationContext();
            PackageManager pm =  ac.getPackageManager();
            if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS)) {
                // The accelerometer is looked up and registered once; without one, the lookup
                // repeats on later calls.
                if (accelerometer == null) {
                    SensorManager sm = (SensorManager)AppHelper.getActivity().getSystemService(Context.SENSOR_SERVICE);
                    if (sm != null) {
                        accelerometer = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
                        registerSensor(sm);
                    }
                }
                camera.autoFocus(this);
                focusPending = true;
                autoFocusInProgress = true;
            }
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (previewEnabled) {
            // The motion measure is the sum of absolute axis values. Example: (0.1, 9.8, 0.3) sums
            // to 10.2, and a next reading of 10.5 differs by 0.3 and is ignored. Because
            // lastMotionValue starts at 0, the first reading above 0.5 refocuses.
            float currentValue = Math.abs(event.values[0])+ Math.abs(event.values[1]) + Math.abs(event.values[2]);
            if (Math.abs(currentValue - lastMotionValue) > 0.5f) {
                lastMotionValue = currentValue;
                startAutoFocus();
                // A refocus drops the pending 10-second retry.
                cancelAutoFocusTimer();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // no-op
    }

    private void registerSensor(SensorManager sm) {
        if (sm != null && accelerometer != null) {
            sm.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    private void unregisterSensor() {
        SensorManager sm = (SensorManager)AppHelper.getActivity().
                                                       getSystemService(Context.SENSOR_SERVICE);
        if (sm != null) {
            sm.unregisterListener(this);
        }
    }

    /**
     * Matched exactly against Build.MODEL.
     */
    protected final HashSet blacklistedModels = new DeviceBlacklist(this);

    private Timer retryTimer;
    private Sensor accelerometer;
    protected Camera.Size fitPreviewSize;
    /**
     * pendingFrame is the latest delivered frame, and readyFrame is the one last handed to a
     * reader; the frame callback and getPreviewFrame update them under getLock().
     */
    protected byte[] pendingFrame;
    protected byte[] readyFrame;
    protected List previewSizes;
    /**
     * Shared by all controllers. UNSPECIFIED becomes NOT_NEEDED when a frame arrives in time;
     * PreviewStartTask sets NEEDED after 5 seconds without one.
     */
    static FocusState focusMode = FocusState.UNSPECIFIED;

    /**
     * Set when an auto-focus starts and cleared only by disablePreview after cancelling it.
     */
    private boolean focusPending;
    private boolean autoFocusInProgress;
    private Timer focusTimer;
    private float lastMotionValue;

}
// ex:ts=4:et:
