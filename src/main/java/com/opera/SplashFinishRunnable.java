/*
 * Posted 100 ms after the splash is removed, and calls startBream on the activity.
 */
package com.opera;

final class SplashFinishRunnable implements Runnable {
	final SplashHideRunnable hideRunnable;

	SplashFinishRunnable(SplashHideRunnable hideRunnable) {
		this.hideRunnable = hideRunnable;
	}

	@Override
	public final void run() {
		hideRunnable.opera.startBream();
	}
}
