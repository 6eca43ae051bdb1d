/*
 * Deletes each given directory tree on a background thread. A failed deletion is logged and the
 * loop moves on to the next directory.
 */
package com.opera;

import android.os.Process;

import com.opera.common.AppHelper;
import com.opera.common.OperaException;
import com.opera.common.logging.LogCategory;
import com.opera.common.logging.LogLevel;

import java.io.File;
import java.util.Iterator;
import java.util.Vector;

final class CacheCleanThread extends Thread {
	final BaseOpera opera;

	final Vector files;

	CacheCleanThread(BaseOpera opera, Vector files) {
		this.opera = opera;
		this.files = files;
	}

	@Override
	public final void run() {
		Process.setThreadPriority(1);
		Iterator iterator = files.iterator();
		// The do-while with a break at the top is a plain loop over every entry, and an empty
		// vector exits at once.
		do {
			if (!iterator.hasNext())
				break;
			File file = (File) iterator.next();
			try {
				AppHelper.deleteRecursive(file);
			} catch (OperaException e) {
				LogCategory.DEFAULT.log(LogLevel.ERROR,
						"Error cleaning directory " + file.getAbsolutePath());
			}
		} while (true);
	}
}
