/*
 * Posted with a delay from onPause, and runs stopOpera unless cancelled.
 */
package com.opera;

final class DeferredStopRunnable implements Runnable {
	final BaseOpera opera;

	DeferredStopRunnable(BaseOpera opera) {
		this.opera = opera;
	}

	@Override
	public final void run() {
		opera.stopOpera();
	}
}
