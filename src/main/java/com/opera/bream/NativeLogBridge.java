package com.opera.bream;

import com.opera.bream.jni.MediaLauncher;
import com.opera.common.OnMessageListener;

/**
 * Each message is passed unchanged to MediaLauncher.a.
 */
public final class NativeLogBridge implements OnMessageListener {
    @Override
    public void onMessage(String message) {
        MediaLauncher.a(message);
    }
}
