/*
 * Routes headset-hook and media play/pause buttons to OperaPluginManager.togglePauseAllPlugins. A
 * single lazily created handler registers its receiver for MEDIA_BUTTON broadcasts on the current
 * activity, and registers the receiver component through MediaButtonCompat. The registered flag
 * keeps register and unregister paired. The receiver acts only on key-down of those keys, and it
 * unregisters the handler when no activity or manager is left.
 */
package com.opera.plugins;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.view.KeyEvent;

import com.opera.common.AndroidVersion;
import com.opera.common.AppHelper;

public final class MediaButtonIntentHandler
{
    /**
     * The single shared handler, created by the first getInstance call.
     */
    private static MediaButtonIntentHandler instance = null;
    private AudioManager audioManager = null;
    /**
     * Names the nested receiver class; it is used for the audio-manager half of the registration.
     */
    private ComponentName mediaButtonComponent = null;
    private boolean registered = false;
    private BroadcastReceiver receiver;

    private MediaButtonIntentHandler(Context context)
    {
        this.audioManager = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);
        this.mediaButtonComponent = new ComponentName(context.getPackageName(),
                MediaButtonIntentReceiver.class.getName());
        this.receiver = new MediaButtonIntentReceiver(this);
        this.registered = false;
    }

    public static MediaButtonIntentHandler getInstance(Context context)
    {
        // The context is used only on the first call; later calls return the same handler whatever
        // context they pass.
        if (instance == null) instance = new MediaButtonIntentHandler(context);
        return instance;
    }

    public final void register()
    {
        // Calls made while already registered are no-ops. Below Froyo nothing is registered and
        // the flag stays false, so unregister does nothing either.
        if (!this.registered && AndroidVersion.isAtLeast(Build.VERSION_CODES.FROYO)) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.intent.action.MEDIA_BUTTON");
            AppHelper.getActivity().registerReceiver(
                    this.receiver, filter);
            com.opera.common.MediaButtonCompat.register(this.audioManager, this.mediaButtonComponent);
            this.registered = true;
        }
    }

    public final void unregister()
    {
        // Undoes register in reverse order: first the audio-manager registration, then the
        // broadcast receiver.
        if (this.registered && AndroidVersion.isAtLeast(Build.VERSION_CODES.FROYO)) {
            com.opera.common.MediaButtonCompat.unregister(this.audioManager, this.mediaButtonComponent);
            AppHelper.getActivity().unregisterReceiver(
                    this.receiver);
            this.registered = false;
        }
    }

    public static class MediaButtonIntentReceiver extends BroadcastReceiver
    {
        final MediaButtonIntentHandler handler;

        /**
         * Used when Android creates the receiver from the manifest.
         */
        public MediaButtonIntentReceiver()
        {
            // The handler is then null; onReceive doesn't use it and reaches the handler through
            // getInstance instead.
            this(null);
        }

        public MediaButtonIntentReceiver(MediaButtonIntentHandler handler)
        {
            this.handler = handler;
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
            if ("android.intent.action.MEDIA_BUTTON".equals(intent.getAction())) {
                // A MEDIA_BUTTON intent with no key event extra is ignored.
                KeyEvent keyEvent = (KeyEvent) intent.getParcelableExtra("android.intent.extra.KEY_EVENT");
                if (keyEvent != null) {
                    // With no activity left, the handler unregisters itself so that later broadcasts
                    // stop arriving, and the key is dropped.
                    if (AppHelper.getActivity() == null || OperaPluginManager.getInstance(AppHelper.getActivity()) == null) {
                        MediaButtonIntentHandler.getInstance(context).unregister();
                        return;
                    }
                    // Only ACTION_DOWN counts, so each press toggles once rather than on both
                    // down and up.
                    if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                        switch (keyEvent.getKeyCode()) {
                            // Headset hook and play/pause keys
                            case KeyEvent.KEYCODE_HEADSETHOOK:
                            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                                OperaPluginManager.getInstance(AppHelper.getActivity()).togglePauseAllPlugins(); break;
                        }
                    }
                }
            }
        }
    }
}
