/*
 * isInstallNeeded must run before getScheme, because it stores the update URL that getScheme
 * reads. A missing package leaves info null, and the plugin's getUpdateUrl is still asked with
 * that null. getScheme builds the dialog on the UI thread, and cancel only closes it.
 */
package com.drarino.installer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.opera.common.AppHelper;

/**
 * Installs or updates a plugin app: isInstallNeeded checks it, getScheme asks the user and has the
 * system download the APK, whose notification opens the package installer.
 */
public final class ApkInstaller {
	private final PluginInstaller plugin;
	/**
	 * Set only by isInstallNeeded; null means no APK address is known.
	 */
	private String updateUrl = null;

	public ApkInstaller(PluginInstaller plugin) {
		this.plugin = plugin;
	}

	/**
	 * True when the package is missing or the server offers an update.
	 */
	public final boolean isInstallNeeded() {
		PackageInfo info = null;
		try {
			info = AppHelper.getActivity().getPackageManager().getPackageInfo(plugin.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
		}
		updateUrl = plugin.getUpdateUrl(info);
		// A missing package needs an install even when no URL is known; getScheme then shows
		// nothing and returns null.
		return (info == null) || (updateUrl != null);
	}

	/**
	 * Shows the install dialog when an APK address is known; returns that address, or null.
	 */
	public final String getScheme() {
		final Activity activity = AppHelper.getActivity();
		if (updateUrl != null) {
			activity.runOnUiThread(() -> new AlertDialog.Builder(activity)
					.setTitle(plugin.getInstallTitle())
					.setMessage(plugin.getInstallMessage())
					.setPositiveButton(android.R.string.ok, (dialog, which) -> {
						// The request uses the URL as it is when OK is pressed, not when the
						// dialog was built.
						DownloadManager.Request request = new DownloadManager.Request(Uri.parse(updateUrl));
						request.setMimeType("application/vnd.android.package-archive");
						((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
					})
					.setNegativeButton(android.R.string.cancel, null).show());
		}
		// Returned at once; the dialog and any download happen later on the UI thread.
		return updateUrl;
	}
}
