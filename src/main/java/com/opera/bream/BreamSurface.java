/*
 * Base for drawing surfaces that render native frames into a locked ARGB_8888 bitmap; subclasses
 * supply the support check and lifecycle callbacks. setSize defers a ResizeTask until init reaches
 * BREAM_STARTED, and that task calls drawFrame. drawFrame makes sure the bitmap matches the size,
 * then calls nativeDraw. start dismisses the splash once, and only after requestStart. The
 * protected fields are state shared with subclasses.
 */
package com.opera.bream;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;
import android.view.SurfaceHolder;

import com.opera.BaseOpera;
import com.opera.bream.jni.BreamNativeSurface;
import com.opera.common.AndroidVersion;
import com.opera.common.AppHelper;
import com.opera.common.EglHelper;
import com.opera.common.GlCompat;
import com.opera.common.InitStage;
import com.opera.common.OperaException;
import com.opera.common.logging.LogCategory;
import com.opera.common.logging.LogLevel;
import com.opera.core.camera.BaseCameraController;

public abstract class BreamSurface {
    protected static final Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
    /**
     * dirty and clipRect are reset together by reset.
     */
    protected boolean dirty = true;
    protected Rect clipRect = null;
    protected boolean started = false;
    protected int width = 0;
    protected int height = 0;
    protected boolean shouldStart = false;
    protected boolean ready = false;
    protected EglHelper eglHelper;
    protected SurfaceHolder surfaceHolder = null;
    protected int surfaceWidth = 0;
    protected int surfaceHeight = 0;
    protected Bitmap bitmap = null;
    /**
     * Handle from lockBitmapPixels for the current bitmap; 0 when bitmap creation or the lock
     * failed.
     */
    protected int pixelsHandle = 0;

    public final boolean isReady() {
        return ready;
    }

    public final void reset() {
        dirty = true;
        clipRect = null;
    }

    public final void requestStart() {
        shouldStart = true;
    }

    public final void start() {
        // Only the first call after requestStart dismisses the splash; calls before it do nothing
        // and leave started false.
        if (!started && shouldStart) {
            started = true;
            ((BaseOpera)AppHelper.getActivity()).dismissSplash();
        }
    }

    public final void setSize(int width, int height) {
        // A repeated size or any non-positive dimension queues nothing; e.g. setSize(0, 600), or
        // 800x600 twice in a row.
        if ((this.width == width && this.height == height)
                || (width <= 0 || height <= 0)) {
            return;
        }

        // Operations to be executed after init
        AppHelper.getInitGate().runWhenReady(new ResizeTask(this, width, height), InitStage.BREAM_STARTED);

        // The fields change after the task is queued; the task keeps its own copy of the size.
        this.width = width;
        this.height = height;

        BreamManager.getInstance().triggerUpdate();
    }

    public abstract boolean isSupported();

    protected final boolean drawFrame(int width, int height) {
        boolean ret = false;

        // A non-positive size skips drawing and returns false.
        if (width > 0 && height > 0) {

            if (ensureBitmap(width, height)) {
                ret = BreamNativeSurface.nativeDraw(width, height);
            }
        }

        return ret;
    }

    protected final boolean ensureBitmap(int width, int height) {
        boolean ret = false;

        // Unsupported surfaces report success with no bitmap; supported ones reuse the bitmap when
        // both dimensions match.
        if (!isSupported() || (bitmap != null &&
                bitmap.getWidth() == width && bitmap.getHeight() == height)) {
            ret = true;
        } else {

            if (bitmap != null) {
                // The old bitmap's pixels are unlocked before it is replaced.
                BreamNativeSurface.unlockBitmapPixels(bitmap);
            }

            LogCategory.DISPLAY.log(LogLevel.DEBUG, String.format("[tid=%d] createBitmap: bitmap(%d, %d)",
                    Long.valueOf(Thread.currentThread().getId()), Integer.valueOf(width), Integer.valueOf(height)));
            bitmap = Bitmap.createBitmap(width, height, bitmapConfig);

            if (bitmap == null) {
                pixelsHandle = 0;

                LogCategory.DISPLAY.log(LogLevel.DEBUG,
                        String.format("[tid=%d] createBitmap FAILED", Long.valueOf(Thread.currentThread().getId())));
            } else {

                // A zero handle is only logged; ensureBitmap still returns true once the bitmap
                // exists.
                pixelsHandle = BreamNativeSurface.lockBitmapPixels(bitmap);

                if (pixelsHandle == 0) {
                    LogCategory.DISPLAY.log(LogLevel.DEBUG,
                            String.format("[tid=%d] lockBitmapPixels FAILED", Long.valueOf(Thread.currentThread().getId())));
                }

                ret = true;
            }
        }

        return ret;
    }

    public void setSurface(SurfaceHolder holder, int width, int height, int oldWidth, int oldHeight) {
        surfaceHolder = holder;
        surfaceWidth = width;
        surfaceHeight = height;
    }

    public abstract void onSurfaceCreated(SurfaceHolder holder);

    public abstract void onSurfaceDestroyed(SurfaceHolder holder);

    public abstract void onPause();

    public abstract void onResume();

    public abstract void onUpdate() throws OperaException;

    protected final void allocateTexture() {
        // From FROYO on, with an EGL helper and a camera controller that has no preview window,
        // the context is made current, one texture name is generated and handed to
        // createPreviewWindow, and the context is released; the texture needs the current context.
        if (AndroidVersion.isAtLeast(Build.VERSION_CODES.FROYO) && eglHelper != null) {
            BaseCameraController cameraController = BaseCameraController.getInstance();
            if (cameraController != null && cameraController.getPreviewWindow() == null) {
                eglHelper.makeCurrent();
                int[] tmp = new int[1];
                GlCompat.genTextures(1, tmp, 0);
                cameraController.createPreviewWindow(tmp[0]);
                eglHelper.releaseCurrent();
            }
        }
    }
}
