package com.opera;

import android.os.AsyncTask;

import com.opera.bream.BreamTickListener;
import com.opera.common.AppHelper;
import com.opera.common.InitStage;
import com.opera.core.NativeLoader;
import com.opera.core.bridge.DeviceNatives;

/**
 * Background part of startup. PRE_INIT_FINISHED is recorded only after all steps succeed, which is
 * what lets BreamInitRunnable run. On failure, handleException is called on the UI thread.
 */
final class PreInitTask extends AsyncTask {
	final BaseOpera opera;

	PreInitTask(BaseOpera opera) {
		this.opera = opera;
	}

	@Override
	protected final Object doInBackground(Object[] values) {
		return initInBackground();
	}

	private Void initInBackground() {
		try {
			AppHelper.loadVersionInfo();
			AppHelper.init(new OomCallback(), new NativeReferrerHandler());
			NativeLoader.initNative(opera.getIntent(),
					new BreamTickListener());
			DeviceNatives.a(63);
			AppHelper.getInitGate().markReady(InitStage.PRE_INIT_FINISHED);
		} catch (final Throwable t) {
			// The error screen replaces the views, which only the UI thread may do.
			opera.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					opera.handleException(t);
				}
			});
		}
		return null;
	}
}
