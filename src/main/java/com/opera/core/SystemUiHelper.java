/*
 * true sets SYSTEM_UI_FLAG_LOW_PROFILE and false sets SYSTEM_UI_FLAG_VISIBLE, replacing any other
 * visibility flags on the view.
 */
package com.opera.core;

import android.view.View;

/**
 * Dims the system bars (low profile) while a view is shown fullscreen. Needs API 11.
 */
public final class SystemUiHelper {
	public static void setFullscreen(View view, boolean fullscreen) {
		view.setSystemUiVisibility(fullscreen ? View.SYSTEM_UI_FLAG_LOW_PROFILE : View.SYSTEM_UI_FLAG_VISIBLE);
	}
}
