/*
 * Reacts to packages being added or removed, and calls PluginNatives.a when the change concerns a
 * plugin. The package name is the intent's data string with the scheme and its colon removed. On
 * removal, a package counts as a plugin if it is in pluginManager.pluginPackages, which is scanned
 * under the pluginDirectories lock. On addition, it counts if it requests
 * android.webkit.permission.PLUGIN. Other actions are ignored.
 */
package com.opera.plugins;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.opera.common.logging.LogCategory;
import com.opera.common.logging.LogLevel;
import com.opera.core.bridge.PluginNatives;

final class PackageChangeReceiver extends BroadcastReceiver {

    final OperaPluginManager pluginManager;

    PackageChangeReceiver(OperaPluginManager manager) {
        pluginManager = manager;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        LogCategory.PLUGIN.log(LogLevel.DEBUG, String.format("[tid=%d] MyReceiver.onReceive: %s",
                Long.valueOf(Thread.currentThread().getId()), intent.toString()));

        PackageManager packageManager = context.getPackageManager();
        // Expects data and a scheme on the intent. For example, "package:com.example.app" with
        // scheme "package" gives "com.example.app".
        String packageName = intent.getDataString().substring(intent.getScheme().length()+1);
        if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
            // The scan runs while holding the monitor of pluginDirectories, not of pluginPackages.
            synchronized (pluginManager.pluginDirectories) {
                boolean wasPlugin = false;
                // Stops at the first package with the same name, so a duplicate entry still leads
                // to one call.
                for (int i = 0, end = pluginManager.pluginPackages.size(); i < end; ++i) {
                    PackageInfo packageInfo = (PackageInfo) pluginManager.pluginPackages.get(i);
                    if (packageInfo.packageName.equals(packageName)) {
                        wasPlugin = true;
                        break;
                    }
                }
                if (wasPlugin) {
                    PluginNatives.a();
                }
            }
        }
        else if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
            // A package that cannot be found leaves packageInfo null, and the broadcast is then
            // ignored.
            PackageInfo packageInfo = null;
            try {
                packageInfo = packageManager.getPackageInfo(packageName,
                        PackageManager.GET_PERMISSIONS);
            }
            catch (PackageManager.NameNotFoundException e) {
            }
            // A package that requests no permissions is never treated as a plugin.
            if (packageInfo != null && packageInfo.requestedPermissions != null) {
                boolean isPlugin = false;
                for (String permission : packageInfo.requestedPermissions) {
                    if ("android.webkit.permission.PLUGIN".equals(permission)) {
                        isPlugin = true;
                        break;
                    }
                }
                if (isPlugin) {
                    PluginNatives.a();
                }
            }
        }
    }
}
