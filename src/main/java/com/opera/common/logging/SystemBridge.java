/*
 * Static bridge exposing touch capability checks, canonical file comparison, the branding name and
 * crash-report tab records, plus native entry points.
 */
package com.opera.common.logging;

import com.opera.common.AppHelper;
import com.opera.crashhandler.CrashInfo;

import java.io.File;
import java.io.IOException;

public class SystemBridge {
	public static boolean isCompatMode() {
		return AppHelper.hasMultiTouch();
	}

	public static boolean isDevMode() {
		return !AppHelper.hasTouchscreen();
	}

	public static boolean isSameFile(String url, String filePath) {
		File urlFile = new File(url);
		File pathFile = new File(filePath);

		// Both paths are resolved through the file system, so "a/../b" and "b" compare equal; any
		// resolution error counts as different files.
		try {
			return urlFile.getCanonicalPath().equals(pathFile.getCanonicalPath());
		} catch (IOException e) {}

		return false;
	}

	public static String getDataDirectory() {
		return AppHelper.getBrandingName();
	}

	/**
	 * For crash reporting
	 */
	public static void recordEvent(int id, String param) {
		// Recorded in CrashInfo as an open tab under this id; clearEvent removes it by the same
		// id.
		CrashInfo.addOpenTab(id, param);
	}

	public static void clearEvent(int id) {
		CrashInfo.removeOpenTab(id);
	}

	public static native void a();

	public static native void b();

	public static native void b(String path);

	public static native int a(String function);

	public static native int a(String function, String param, int value);
}
