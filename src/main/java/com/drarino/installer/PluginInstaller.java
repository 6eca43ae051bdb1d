/*
 * Describes a plugin package to an installer: its package name, its platform type, its dialog
 * texts and an update URL for a given installed version.
 */
package com.drarino.installer;

import android.content.pm.PackageInfo;

public interface PluginInstaller {
	String getPackageName();
	String getUpdateUrl(PackageInfo oldInfo);
	int getPlatformType();
	String getCheckingMessage();
	String getInstallTitle();
	String getInstallMessage();
}
