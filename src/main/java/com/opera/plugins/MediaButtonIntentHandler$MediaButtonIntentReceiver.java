package com.opera.plugins;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.opera.common.AppHelper;

/**
 * Turns MEDIA_BUTTON broadcasts for the headset hook and play/pause codes into a play/pause toggle
 * on the plugin manager.
 */
public class MediaButtonIntentHandler$MediaButtonIntentReceiver extends BroadcastReceiver
{
    final MediaButtonIntentHandler handler;

    /**
     * Used when Android creates the receiver from the manifest.
     */
    public MediaButtonIntentHandler$MediaButtonIntentReceiver()
    {
        this(null);
    }

    public MediaButtonIntentHandler$MediaButtonIntentReceiver(MediaButtonIntentHandler handler)
    {
        this.handler = handler;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        if ("android.intent.action.MEDIA_BUTTON".equals(intent.getAction())) {
            KeyEvent keyEvent = (KeyEvent) intent.getParcelableExtra("android.intent.extra.KEY_EVENT");
            if (keyEvent != null) {
                // With no activity left, the handler unregisters itself so that later broadcasts
                // stop arriving, and the key is dropped.
                if (AppHelper.getActivity() == null || OperaPluginManager.getInstance(AppHelper.getActivity()) == null) {
                    MediaButtonIntentHandler.getInstance(context).unregister();
                    return;
                }
                // Action 0 is KeyEvent.ACTION_DOWN, so each press toggles once rather than on both
                // down and up.
                if (keyEvent.getAction() == 0) {
                    switch (keyEvent.getKeyCode()) {
                        // Headset hook and play/pause keys
                        case 79:
                        case 85:
                            OperaPluginManager.getInstance(AppHelper.getActivity()).togglePauseAllPlugins(); break;
                    }
                }
            }
        }
    }
}
