/*
 * Restricts permissions on the opera, cache and files trees under the data directory, on a
 * background thread. The restored flag is set only after all three succeed; an IOException is
 * logged and leaves the flag unset.
 */
package com.opera;

import android.os.Process;

import com.opera.common.AppHelper;
import com.opera.common.logging.LogCategory;
import com.opera.common.logging.LogLevel;

import java.io.File;
import java.io.IOException;

final class PermissionThread extends Thread {
	final BaseOpera opera;

	final String dataDir;

	PermissionThread(BaseOpera opera, String dataDir) {
		this.opera = opera;
		this.dataDir = dataDir;
	}

	@Override
	public final void run() {
		Process.setThreadPriority(1);

		try {
			opera.restrictPermissionsRecursive(new File(dataDir,
					"opera"));
			opera.restrictPermissionsRecursive(new File(dataDir,
					"cache"));
			opera.restrictPermissionsRecursive(new File(dataDir,
					"files"));
			AppHelper.setPermissionsRestored();
		} catch (IOException ex) {
			LogCategory.DEFAULT
					.log(LogLevel.ERROR,
							"restrictPermissions() error: " + ex.getMessage());
		}
	}
}
