/*
 * Shows one plugin's fullscreen content in a no-title fullscreen Dialog. The constructor saves the
 * activity's requested orientation and locks it to landscape. setContentView installs the view and
 * moves OperaPluginManager to FULLSCREEN_READY. onStart and onStop switch system-UI fullscreen on
 * and off, and onStop also detaches the view, restores the saved orientation and returns the state
 * to NO_FULLSCREEN. Back presses, keys and touches go to the plugin rather than to the dialog, and
 * back starts the exit through hideFullScreenPlugin.
 */
package com.opera.plugins;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.opera.common.AppHelper;
import com.opera.common.AndroidVersion;
import com.opera.core.bridge.PluginNatives;

final class FullscreenDialog extends Dialog implements FullscreenHost
{
    /**
     * Identifies the plugin that this dialog's input and teardown are for; it is passed to every
     * manager and native call below.
     */
    private final long instanceId;
    /**
     * The orientation requested before fullscreen began; onStop puts it back.
     */
    private int savedOrientation = 0;
    private View contentView;

    FullscreenDialog(Context context, long instanceId)
    {
        super(context, android.R.style.Theme_NoTitleBar_Fullscreen);
        this.instanceId = instanceId;
        // Read before the override below, so onStop can restore what was there before fullscreen.
        this.savedOrientation = AppHelper.getActivity()
                .getRequestedOrientation();
        // Keeps reverse landscape if the screen is already in it and otherwise picks plain
        // landscape, so a device held in reverse landscape is not turned 180 degrees on entry.
        AppHelper.getActivity().setRequestedOrientation(
                AppHelper.getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                        ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                        : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    @Override
    public final void setContentView(View contentView)
    {
        // MATCH_PARENT in both dimensions. A SurfaceView then takes its buffer size from
        // this layout.
        contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if ((contentView instanceof SurfaceView)) {
            ((SurfaceView) contentView).getHolder().setSizeFromLayout();
        }
        super.setContentView(contentView);
        this.contentView = contentView;
        // With cancel and outside touch disabled, the only exit path runs through onBackPressed
        // and the manager.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // READY is reported only after the view is installed in the dialog.
        OperaPluginManager.getInstance(null)
                .setFullScreenState(FullScreenState.FULLSCREEN_READY);
    }

    @Override
    public final void onBackPressed()
    {
        // The state is set to terminating before hideFullScreenPlugin, so the manager already sees
        // an exit in progress while it hides the plugin.
        OperaPluginManager pluginManager = OperaPluginManager.getInstance(null);
        pluginManager.setFullScreenState(FullScreenState.FULLSCREEN_IS_TERMINATING);
        pluginManager.hideFullScreenPlugin(
                this.instanceId);
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // System keys such as back or volume keep the dialog's default handling; back reaches
        // onBackPressed this way. Every other key goes to the plugin, and the manager's result
        // says whether it was consumed.
        if (event.isSystem()) {
            return super.onKeyDown(keyCode, event);
        }
        return OperaPluginManager.getInstance(null).dispatchKeyEvent(
                this.instanceId, event);
    }

    @Override
    public final boolean onKeyUp(int keyCode, KeyEvent event)
    {
        if (event.isSystem()) {
            return super.onKeyUp(keyCode, event);
        }
        return OperaPluginManager.getInstance(null).dispatchKeyEvent(
                this.instanceId, event);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event)
    {
        // Coordinates are truncated to whole pixels and passed to PluginNatives together with the
        // raw action value; the event is always reported as handled.
        int x = (int) event.getX();
        int y = (int) event.getY();
        int eventType = event.getAction();

        PluginNatives.a(this.instanceId, x, y,
                eventType);

        return true;
    }

    @Override
    public final boolean onTrackballEvent(MotionEvent event)
    {
        // Trackball events are consumed and dropped.
        return true;
    }

    @Override
    protected final void onStart()
    {
        super.onStart();
        // Before setContentView there is no view to change, and the system-UI call needs Honeycomb
        // or later.
        if ((this.contentView != null)
                && (AndroidVersion.isAtLeast(Build.VERSION_CODES.HONEYCOMB))) {
            com.opera.core.SystemUiHelper.setFullscreen(this.contentView, true);
        }
    }

    @Override
    protected final void onStop()
    {
        super.onStop();

        // Acts only while the view is still attached: it leaves system-UI fullscreen and then
        // removes the view from its parent, because a View that has a parent can't be added to
        // another group.
        if ((this.contentView != null)
                && (this.contentView.getParent() != null)) {
            if (AndroidVersion.isAtLeast(Build.VERSION_CODES.HONEYCOMB)) {
                com.opera.core.SystemUiHelper.setFullscreen(this.contentView,
                        false);
            }

            ((ViewGroup) this.contentView.getParent())
                    .removeView(this.contentView);
        }

        // Undoes the landscape lock set in the constructor.
        AppHelper.getActivity().setRequestedOrientation(
                this.savedOrientation);

        // The native call and the NO_FULLSCREEN state come last, after the view is gone and the
        // orientation is restored.
        PluginNatives.a(this.instanceId);
        OperaPluginManager.getInstance(null)
                .setFullScreenState(FullScreenState.NO_FULLSCREEN);
    }
}
