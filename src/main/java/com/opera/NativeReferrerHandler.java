/*
 * No null or empty check is made; the string goes to native code exactly as ReferrerHandler
 * supplies it.
 */
package com.opera;

import com.opera.bream.jni.MediaLauncher;
import com.opera.common.ReferrerHandler;

/**
 * Each referrer received is passed to the native referrer entry MediaLauncher.b.
 */
final class NativeReferrerHandler extends ReferrerHandler {
	@Override
	protected final void onReferrer(String referrer) {
		MediaLauncher.b(referrer);
	}
}
