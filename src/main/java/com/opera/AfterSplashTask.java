/*
 * Runs the post-splash startup steps off the UI thread, then marks AFTER_SPLASH_FINISHED on the
 * init gate. When the version has changed, settings from the previous profile are moved into the
 * opera data directory. It then starts the permission thread if needed, collects leftover temp and
 * cache directories for background deletion, sets the activity's state to running and saves the
 * version code.
 */
package com.opera;

import android.os.AsyncTask;
import android.os.Environment;

import com.opera.bream.NativeLogBridge;
import com.opera.common.AppHelper;
import com.opera.common.InitStage;
import com.opera.common.SelectionDialog;
import com.opera.common.logging.LogCategory;
import com.opera.common.logging.LogLevel;

import java.io.File;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

final class AfterSplashTask extends AsyncTask {
	final BaseOpera opera;

	AfterSplashTask(BaseOpera opera) {
		this.opera = opera;
	}

	@Override
	protected final Object doInBackground(Object[] values) {
		SelectionDialog.getInstance().addListener(new NativeLogBridge());
		AppHelper.getMemoryMonitor().start();

		String dataPath;
		if (AppHelper.hasVersionChanged()) {
			dataPath = AppHelper.getApplicationInfo().dataDir;
			File tmpDir = new File(dataPath, "opera_tmp");
			File oldOperaDir = new File(
					dataPath, "opera/profiles/smartphone");
			File newOperaDir = new File(dataPath, "opera");
			File tmpProfileDir = new File(
					dataPath, "opera_tmp/profiles/smartphone");
			// The whole opera directory is renamed to opera_tmp only when the old profile layout
			// exists, and that is what makes tmpProfileDir exist for the next step.
			if (oldOperaDir.exists()) {
				if (!newOperaDir.renameTo(tmpDir))
					LogCategory.DEFAULT.log(LogLevel.ERROR,
							"Failed to reuse settings from previous version.");
			}

			if (tmpProfileDir.exists()) {
				List items = Arrays.asList(new String[] { "cache",
						"etc", "download",
						"opera.ini", "optrb.dat",
						"override_downloaded.ini",
						"browser.js", "secure" });
				String name;
				if (!newOperaDir.exists())
					newOperaDir.mkdir();
				// Each listed entry is moved from the old profile into opera. The rename runs in
				// the loop's update clause after the body sets name, and a failed rename is
				// ignored.
				for (Iterator iterator = items.iterator(); iterator.hasNext(); new File(
						tmpProfileDir, name).renameTo(new File(
						newOperaDir, name))) {
					name = (String) iterator.next();
				}
			}
		}

		dataPath = AppHelper.getApplicationInfo().dataDir;
		// The permission thread runs on each start until one run completes and sets the flag.
		if (!AppHelper.isPermissionsRestored()) {
			new PermissionThread(opera, dataPath).start();
		}

		dataPath = AppHelper.getApplicationInfo().dataDir;
		File extStorage = Environment
				.getExternalStorageDirectory();
		// opera_tmp is listed here, so whatever the move loop left behind in it is deleted by
		// CacheCleanThread.
		Vector dirsToClean = new Vector();
		BaseOpera.addExistingDir(dirsToClean, new File(dataPath,
				"opera_tmp"));
		BaseOpera.addExistingDir(dirsToClean, new File(dataPath,
				"opera/cache"));
		BaseOpera.addExistingDir(dirsToClean, new File(extStorage,
				"opera/cache"));
		if (dirsToClean.size() > 0) {
			new CacheCleanThread(opera, dirsToClean).start();
		}
		opera.state = OperaState.OPERA_STATE_RUNNING;

		AppHelper.trackFirstRun("UA-00000000-0", "/BrowserInstalled");
		AppHelper.saveVersionCode();
		return null;
	}

	@Override
	protected final void onPostExecute(Object result) {
		AppHelper.getInitGate().markReady(
				InitStage.AFTER_SPLASH_FINISHED);
	}
}
