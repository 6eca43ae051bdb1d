/*
 * Any action other than ACTION_SCREEN_OFF counts as screen on, so the filter this receiver is
 * registered with decides which broadcasts resume the engine. In any state but OPERA_STATE_RUNNING
 * a broadcast is only logged.
 */
package com.opera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.opera.bream.BreamManager;
import com.opera.common.logging.LogCategory;
import com.opera.common.logging.LogLevel;

/**
 * While the engine runs, screen off pauses its polling and window, and screen on resumes them.
 * A stopped engine is left to startOpera.
 */
final class ScreenStateReceiver extends BroadcastReceiver {
	@Override
	public final void onReceive(Context context, Intent intent) {
		LogCategory.JAVA.log(LogLevel.DEBUG, "Screen state change: " + intent.getAction());
		if (BaseOpera.getInstance().state != OperaState.OPERA_STATE_RUNNING) {
			return;
		}
		if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
			BreamManager.getInstance().pause();
		} else {
			BreamManager.getInstance().resume();
		}
	}
}
