package com.opera.common;

import android.content.Context;
import android.view.SurfaceView;

/**
 * SurfaceView contract for Opera rendering; subclasses supply surface attachment, binding, render
 * control and release.
 */
public abstract class GLSurfaceBase extends SurfaceView {
	public GLSurfaceBase(Context context) {
		super(context);
	}
	
    /**
     * Attaches a surface for use by Opera
     */
    public abstract void attachSurface(Object surface, int id);

    /**
     * This method should be called to cause the view to either start rendering or stop
     * rendering
     */
    public abstract void setRendering(boolean rendering);

    /**
     * Whether the view is ready to establish an EGL surface
     */
    public abstract boolean isReady();

    /**
     * Whether a given surface ID is bound with this view
     */
    public abstract boolean hasSurface(Object surfaceId);

    /**
     * Establish an EGL surface for use by Opera.
     */
    public abstract void bindSurface(Object surface);

    /**
     * Request a new render
     */
    public abstract void requestRender();
    
    /**
     * Releases whatever the view holds.
     */
    public abstract void release();
}
