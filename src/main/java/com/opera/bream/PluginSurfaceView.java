/*
 * A BreamSurfaceView whose renderer is an OperaGLSurfaceView driven by a PluginHwRenderer, and
 * which reports itself ready. The generic surface hooks map onto plugin work: hasSurface adds a
 * plugin, bindSurface removes one, attachSurface releases a plugin texture and requestRender
 * initialises EGL.
 */
package com.opera.bream;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.SurfaceHolder;

import com.opera.common.AndroidVersion;
import com.opera.common.OperaException;
import com.opera.common.SurfaceUtils;
import com.opera.plugins.PluginState;

public final class PluginSurfaceView extends BreamSurfaceView implements SurfaceHolder.Callback {

    private PluginHwRenderer pluginHandler;
    private boolean ready = false;

    public PluginSurfaceView(Context context) throws OperaException {
        super(context);

        getHolder().addCallback(this);
        ready = true;
        if (ready) {
            getHolder().setFormat(PixelFormat.RGBA_8888);
        }

        if (AndroidVersion.isAtLeast(Build.VERSION_CODES.ECLAIR)) {
            SurfaceUtils.setZOrder(this, true);
        }
    }

    @Override
    public final boolean isReady() {
        return true;
    }

    @Override
    protected final BreamSurface createRenderer() {
        // Called from the super constructor before this class's field initializers run;
        // pluginHandler has no initializer, so this assignment survives.
        pluginHandler = new PluginHwRenderer(this);
        return new OperaGLSurfaceView(pluginHandler, this);
    }


    public final boolean isFormatApplied() {
        return ready;
    }


    @Override
    public final void attachSurface(Object pluginState, int textureId) {
        pluginHandler.releasePluginTexture((PluginState) pluginState, textureId);
    }

    @Override
    public final boolean hasSurface(Object pluginState) {
        return pluginHandler.addPlugin((PluginState) pluginState);
    }

    @Override
    public final void bindSurface(Object pluginState) {
        pluginHandler.removePlugin((PluginState) pluginState);
    }

    @Override
    public final void requestRender() {
        pluginHandler.initEgl();
    }
}
