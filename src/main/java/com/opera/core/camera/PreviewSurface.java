/*
 * A single camera preview view shared across the app, paired with a black PreviewBackground.
 * attachTo adds the backdrop and then this view to a parent, holding the preview to 1x1. While its
 * surface exists the view is registered with BaseCameraController as the preview window.
 * setPreviewSize applies the real size once, and each surfaceChanged resizes the backdrop to match
 * and wakes a waiting setPreviewSize.
 */
package com.opera.core.camera;

import android.content.Context;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.opera.common.AppHelper;
import com.opera.common.Signal;
import com.opera.common.logging.LogCategory;
import com.opera.common.logging.LogLevel;

/**
 * Camera preview driver view. Extends SurfaceView and keeps a black backdrop view behind the preview.
 */
public final class PreviewSurface extends SurfaceView implements SurfaceHolder.Callback, PreviewWindow {

    private static PreviewSurface instance = null;
    /**
     * attached and sized make attachTo and setPreviewSize one-shot, so later calls are ignored.
     */
    private boolean attached = false;
    private boolean sized = false;
    private Signal waiter = null; // signalled when the surface size changes

    /**
     * Backdrop view that PreviewBackground fills with a black screen
     * whenever its surface changes.
     */
    private SurfaceView backdrop;
    private PreviewSurface(Context context) {
        super(context);
        backdrop = new PreviewBackground(this, context);
           getHolder().addCallback(this);
           getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }
    public static PreviewSurface getInstance(Context context) {
        if (instance == null) {
            instance = new PreviewSurface(context);
        }
        return instance;
    }

    public static PreviewSurface getDefaultInstance(){
        if(instance == null) {
            getInstance(AppHelper.getActivity());
        }
        return instance;
    }
    
    /**
     * Only the first call takes effect, and sizes of zero or less become 1.
     */
    @Override
    public final void setPreviewSize(int width, int height) {
        if(!sized) {
            if (width <= 0) width = 1;
            if (height <= 0) height = 1;
    
            waiter = new Signal();
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
            // The negative margins line up the right and bottom edges with the 1x1 placement from
            // attachTo: 640x480 gives margins -639, -479, 1, 1, so the right edge lands at -639 +
            // 640 = 1.
            params.setMargins(1 - width, 1 - height, 1, 1);
            // Off the main thread the change is posted and the caller waits on waiter, with 5000
            // as the limit, until surfaceChanged signals; waiter is created before posting so that
            // surfaceChanged can find it.
            if (!AppHelper.isMainThread()) {
                getHandler().post(new LayoutUpdater(this, params));
                waiter.await(5000);
            } else {
                setLayoutParams(params);
            }
            waiter = null;
            sized = true;
        }
    }

    public final void attachTo(ViewGroup v) {
        if (!attached) {
            RelativeLayout.LayoutParams cameraParams = new RelativeLayout.LayoutParams(1, 1);
            cameraParams.setMargins(0, 0, 1, 1);
            // Before layout the backdrop reports a size of 0 by 0, so both sizes are raised to at
            // least 1.
            int height = Math.max(1, backdrop.getHeight());
            int width = Math.max(1, backdrop.getWidth());
            RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(width, height);
            v.addView(backdrop, backParams);
            v.addView(this, cameraParams);
            attached = true;
        }
    }

    public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        LogCategory.CAMERA.log(LogLevel.DEBUG, String.format("PreviewSurface surfaceChanged(format=%d, width=%d, height=%d)", format, width, height));
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
        this.backdrop.setLayoutParams(lp);
        if (waiter != null) {
            waiter.signal();
        }
    }

    public final void surfaceCreated(SurfaceHolder holder) {
        if(BaseCameraController.getInstance() != null) {
            BaseCameraController.getInstance().setPreviewWindow(this);
        }
    }

    public final void surfaceDestroyed(SurfaceHolder holder) {
        if(BaseCameraController.getInstance() != null) {
            BaseCameraController.getInstance().setPreviewWindow(null);
        }
    }
}
