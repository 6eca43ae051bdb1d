/*
 * Applies the activity's stored brightness to its window. A negative value sets screenBrightness
 * to -1, and any other value is divided by 255 to give the window's fraction.
 */
package com.drarino.mobile;

import android.view.Window;
import android.view.WindowManager;

final class BrightnessUpdater implements Runnable {

	final DrarinoActivity activity;

	BrightnessUpdater(DrarinoActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() { 
		Window window = activity.getWindow();
		WindowManager.LayoutParams attributes = window.getAttributes();
		// For example, 255 gives 1.0, and 12 (the lowest value setBrightness stores for input 0)
		// gives about 0.047.
		attributes.screenBrightness = (activity.brightness < 0 ? -1 : Float
				.valueOf(activity.brightness) / 255f);
		window.setAttributes(attributes);
	}
}
