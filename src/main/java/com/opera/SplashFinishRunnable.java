package com.opera;

/**
 * Runs 100 ms after the splash is removed and starts the engine.
 */
final class SplashFinishRunnable implements Runnable {
	final SplashHideRunnable hideRunnable;

	SplashFinishRunnable(SplashHideRunnable hideRunnable0) {
		hideRunnable = hideRunnable0;
	}

	@Override
	public final void run() {
		hideRunnable.opera.startBream();
	}
}
