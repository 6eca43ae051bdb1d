/*
 * Runnable that unbinds the activity from the media service through VideoBridge.serviceConnection;
 * if the connection isn't registered, the error is only logged.
 */
package com.opera.core;

import com.opera.common.AppHelper;
import com.opera.common.logging.LogCategory;
import com.opera.common.logging.LogLevel;

final class UnbindTask implements Runnable {
	final ResponseHandler handler;

	UnbindTask(ResponseHandler handler) {
		this.handler = handler;
	}

	@Override
	public final void run() {
		try {
			// Leaves the VideoBridge fields set, unlike onServiceDisconnected.
			AppHelper.getActivity().unbindService(VideoBridge.serviceConnection);
		}
		catch (IllegalArgumentException e) {
			LogCategory.MULTIMEDIA.log(LogLevel.ERROR, "EmbeddedMediaResponseHandler: Exception: " + e);
		}
	}
}
