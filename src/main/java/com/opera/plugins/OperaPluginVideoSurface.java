/*
 * A SurfaceView for plugin video that lets another thread block until its surface exists. The
 * caller passes a Signal to setReadyCallback. surfaceCreated marks the surface ready and signals,
 * and awaitSurface waits for that signal if needed and then reports whether the surface is ready.
 * surfaceDestroyed clears the ready flag.
 */
package com.opera.plugins;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.opera.common.Signal;

public class OperaPluginVideoSurface extends SurfaceView implements
        SurfaceHolder.Callback
{
    private static String logTag = "OPERAvideo";
    private SurfaceHolder holder = null;
    private Signal readyCallback = null;
    private boolean surfaceReady = false;

    public OperaPluginVideoSurface(Context context)
    {
        super(context);
        this.holder = getHolder();
        this.holder.addCallback(this);
    }

    public OperaPluginVideoSurface(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.holder = getHolder();
        this.holder.addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        // Readiness is recorded only while a callback is set, so a surface created before
        // setReadyCallback leaves surfaceReady false.
        if (this.readyCallback != null) {
            this.surfaceReady = true;
            this.readyCallback.signal();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
            int height)
    {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        this.surfaceReady = false;
    }

    public final void setReadyCallback(Signal readyCallback)
    {
        this.readyCallback = readyCallback;
    }

    /**
     * Skips the wait if the surface already exists, and otherwise passes 10000 to Signal.await as
     * the limit. The callback is cleared afterwards, so setReadyCallback must be called again
     * before the next call.
     */
    public final boolean awaitSurface()
    {
        if (!this.surfaceReady) {
            this.readyCallback.await(10000);
        }
        this.readyCallback = null;
        return this.surfaceReady;
    }
}
