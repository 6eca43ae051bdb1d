/*
 * Both methods forward the ComponentName unchanged to AudioManager; unregister should get the same
 * receiver that was given to register.
 */
package com.opera.common;

import android.content.ComponentName;
import android.media.AudioManager;

/**
 * Media button receiver registration (API 8 and later; callers check the level).
 */
public final class MediaButtonCompat {
	public static void register(AudioManager audioManager, ComponentName receiver) {
		audioManager.registerMediaButtonEventReceiver(receiver);
	}

	public static void unregister(AudioManager audioManager, ComponentName receiver) {
		audioManager.unregisterMediaButtonEventReceiver(receiver);
	}
}
