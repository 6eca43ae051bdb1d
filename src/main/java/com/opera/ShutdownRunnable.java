/*
 * Posted by stopOpera. It stops native only if the state is still SHOULD_STOP, so a restart before
 * it runs cancels the shutdown.
 */
package com.opera;

import com.opera.bream.jni.NativeBridge;

final class ShutdownRunnable implements Runnable {
	final BaseOpera opera;

	ShutdownRunnable(BaseOpera opera) {
		this.opera = opera;
	}

	@Override
	public final void run() {
		if (opera.state == OperaState.OPERA_STATE_SHOULD_STOP) {
			NativeBridge.g();
			opera.state = OperaState.OPERA_STATE_STOPPED;
		}
	}
}
