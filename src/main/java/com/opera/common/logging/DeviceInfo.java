/*
 * Static helpers report device and environment facts: display density, time zone offset,
 * connectivity, storage state, CPU architecture and memory sizes. Display and memory queries go
 * through the current activity from AppHelper, so one must exist when they are called. The CPU and
 * total-memory readers parse /proc text files line by line with a case-insensitive regex and stop
 * at the first matching line. Total memory is computed once and then kept in a static field that
 * every caller shares.
 */
package com.opera.common.logging;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.DisplayMetrics;

import com.opera.common.AndroidVersion;
import com.opera.common.AppHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DeviceInfo {
	/**
	 * Negative means not yet computed; after the first getTotalMemoryMb call it holds the result,
	 * which may be 0.
	 */
	private static int cachedTotalMemory = -1;

	public static int getDisplayDpi() {
		DisplayMetrics metrics = new DisplayMetrics();
		AppHelper.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// metrics.density is the scaling relative to the reference density 160 dpi
		return (int) (DisplayMetrics.DENSITY_DEFAULT * metrics.density);
	}

	public static int getDisplayDpiSmall() {
		DisplayMetrics metrics = new DisplayMetrics();
		AppHelper.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Same scaling as getDisplayDpi but on a base of 100 instead of 160: a density of 1.5
		// gives 150 here and 240 there.
		return (int) (100 * metrics.density);
	}

	public static int getTimezoneOffset() {
		// Raw offset in milliseconds, without daylight saving; a zone at UTC+1 gives 3600000.
		return TimeZone.getDefault().getRawOffset();
	}

	public static boolean isOnline() {
		NetworkInfo info = ((ConnectivityManager) AppHelper.getRootView().getContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// With no active network the info is null, which counts as offline.
		return (info != null) && info.isConnected();
	}

	public static boolean isStandardBuild() {
		// The comparison is case-sensitive, so only an exact match of the manufacturer string
		// marks the build as non-standard.
		return !AndroidVersion.manufacturer.equals("yh");
	}

	public static boolean isExternalStorageMounted() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	public static boolean isFeatureEnabled() {
		return AppHelper.isLegacyDevice();
	}

	public static int getCpuArchitecture() {
		Pattern p = Pattern.compile("CPU architecture:\\s*(\\d+)", Pattern.CASE_INSENSITIVE);
		File file = new File("/proc/cpuinfo"); // テキストファイルの読み込み
		BufferedReader buf = null;
		String line;
		// Stays 0 when the file can't be read or no line matches; a line "CPU architecture: 7"
		// gives 7.
		int version = 0;
		try {
			buf = new BufferedReader(new FileReader(file));
			while ((line = buf.readLine()) != null) {
				Matcher m = p.matcher(line);
				if (m.find()) {
					version = Integer.parseInt(m.group(1));
					break;
				}
			}
		} catch (IOException e) {} finally {
			try {
				if (buf != null)
					buf.close();
			} catch (IOException e) {}
		}
		return version;
	}

	public static int getAvailableMemoryMb() {
		ActivityManager activityManager = (ActivityManager) AppHelper.getActivity().getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(mi);
		// Integer division truncates: 1610612736 bytes gives 1536.
		return (int) (mi.availMem / 0x100000); // 0x100000 = 1024 * 1024
	}

	public static int getTotalMemoryMb() {
		if (cachedTotalMemory < 0) {
			// Set to 0 up front so that a file with no MemTotal line caches 0 and is not read
			// again.
			cachedTotalMemory = 0;

			BufferedReader reader = null;
			Pattern pattern = Pattern.compile("MemTotal:\\s*(\\d+)", Pattern.CASE_INSENSITIVE);
			String line;

			try {
				// Open the system memory info file
				reader = new BufferedReader(new FileReader(new File("/proc/meminfo")));

				// Loop through lines
				while ((line = reader.readLine()) != null) {
					Matcher m = pattern.matcher(line);

					// For "MemTotal: 2048000 kB" this yields 2000.
					if (m.find()) {
						// Get total physical RAM (total value is in KB, convert to MB)
						cachedTotalMemory = Integer.parseInt(m.group(1)) / 1024;
						break;
					}
				}
			} catch (IOException ioe) {
				// When reading fails, the estimate is twice the currently available memory.
				cachedTotalMemory = getAvailableMemoryMb() * 2;
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException ioe) {
						// A failed close also replaces any value already parsed with the same
						// estimate.
						cachedTotalMemory = getAvailableMemoryMb() * 2;
					}
				}
			}
		}
		return cachedTotalMemory;
	}

	public static String getDeviceId() {
		return AppHelper.getStockUserAgent();
	}

}
