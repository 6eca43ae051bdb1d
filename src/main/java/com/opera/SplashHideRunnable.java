/*
 * Removes the splash view from its parent, marks SPLASH_CLOSED and schedules SplashFinishRunnable
 * 100 ms later.
 */
package com.opera;

import android.view.View;
import android.view.ViewGroup;

import com.opera.common.AppHelper;
import com.opera.common.InitStage;

final class SplashHideRunnable implements Runnable {
	final BaseOpera opera;

	SplashHideRunnable(BaseOpera opera) {
		this.opera = opera;
	}

	@Override
	public final void run() {
		// The null check and the clearing of the field make repeat runs do nothing, so startBream
		// is scheduled only once.
		if (opera.splashView != null) {
			opera.splashView.setVisibility(View.GONE);
			((ViewGroup) opera.splashView.getParent()).removeView(opera.splashView);
			opera.splashView = null;
			AppHelper.getInitGate().markReady(InitStage.SPLASH_CLOSED);
			AppHelper.postToUiDelayed(new SplashFinishRunnable(this), 100L);
		}
	}
}
