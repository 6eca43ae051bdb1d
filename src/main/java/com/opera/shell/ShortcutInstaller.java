/*
 * Broadcasts a launcher request to add a home-screen shortcut that reopens the current activity's
 * class, labelled with the app name resource and the icon; any error is ignored.
 */
package com.opera.shell;

import android.content.Intent;

import com.opera.common.AppHelper;
import com.drarino.mobile.R;

public class ShortcutInstaller
{
    public static void addLauncherShortcut() {
        try {
            Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
            shortcutIntent.setClass(AppHelper.getActivity(), AppHelper.getActivity()
                    .getClass());
            shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            // NEW_TASK with RESET_TASK_IF_NEEDED starts the activity the way a launcher icon tap
            // does.
            shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

            Intent intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
            intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
            intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, AppHelper.getActivity().getResources()
                    .getString(R.string.app_name));
            // Setting duplicate to false asks the launcher not to add a second shortcut with the
            // same name.
            intent.putExtra("duplicate", false);
            intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                    Intent.ShortcutIconResource.fromContext(AppHelper.getActivity(), R.drawable.icon));

            AppHelper.getActivity().sendBroadcast(intent);
        } catch (Throwable ex) {

        }
    }

}
