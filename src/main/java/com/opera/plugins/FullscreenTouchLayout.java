/*
 * Root layout of the fullscreen overlay, which routes input to the plugin instance named by the
 * dialog's instanceId. System keys take the normal FrameLayout path. Every other key goes to
 * OperaPluginManager.dispatchKeyEvent. Touches are passed to PluginNatives.a as integer
 * coordinates with their action, and trackball events are swallowed.
 */
package com.opera.plugins;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.opera.core.bridge.PluginNatives;

final class FullscreenTouchLayout extends FrameLayout {

    final FullscreenOverlayHelper dialog;

    FullscreenTouchLayout(FullscreenOverlayHelper dialog, Context context) {
        super(context);
        this.dialog = dialog;
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys flagged by KeyEvent.isSystem keep their default handling, so the plugin never sees
        // them.
        if (event.isSystem()) {
            return super.onKeyDown(keyCode, event);
        } else {
            OperaPluginManager pluginManager = OperaPluginManager.getInstance(null);
            return pluginManager.dispatchKeyEvent(dialog.instanceId, event);
        }
    }

    @Override
    public final boolean onKeyUp(int keyCode, KeyEvent event) {
        if (event.isSystem()) {
            return super.onKeyUp(keyCode, event);
        } else {
            OperaPluginManager pluginManager = OperaPluginManager.getInstance(null);
            return pluginManager.dispatchKeyEvent(dialog.instanceId, event);
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent ev) {
        // The casts truncate the float position, so x 12.7 is sent as 12.
        PluginNatives.a(dialog.instanceId, (int) ev.getX(), (int) ev.getY(),
                ev.getAction());
        // Returning true claims the gesture, so the rest of its events also arrive here.
        return true;
    }

    @Override
    public final boolean onTrackballEvent(MotionEvent event) {
        // Trackball events are consumed here
        return true;
    }

}
