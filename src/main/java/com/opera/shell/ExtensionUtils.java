/*
 * Lists bundled extension packages and decides when the widget data file needs rebuilding.
 * listExtensionFiles reads .oex names from an asset list and returns absolute paths under the
 * app's data directory. The widget checks compare the timestamp of widgets.dat with the installed
 * APK's, and touchWidgetTimestamp moves it just past the APK's so later checks find it current.
 */
package com.opera.shell;

import android.content.res.AssetManager;

import com.opera.common.AppHelper;
import com.opera.common.logging.LogCategory;
import com.opera.common.logging.LogLevel;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class ExtensionUtils
{

    public static String[] listExtensionFiles() {
        List<String> oexFiles = new ArrayList<String>();
        String dataDir = AppHelper.getApplicationInfo().dataDir;
        File coreDir = new File(dataDir, "opera");

        // Paths are built only from the data directory and the listed name; nothing checks that
        // the files exist.
        String coreDirName = coreDir.getAbsolutePath() + "/extension/";
        try {
            InputStream oexInputStream =
                    AppHelper.getActivity().getAssets()
                            .open("core/extension/extension.list", AssetManager.ACCESS_RANDOM);
            BufferedReader reader =
                    new BufferedReader(new InputStreamReader(oexInputStream));
            String oexName = null;
            try {
                while ((oexName = reader.readLine()) != null) {
                    // The suffix test ignores case, so a.oex and B.OEX both pass, while a.zip or a
                    // blank line is dropped.
                    if (oexName.toUpperCase().endsWith(".OEX")) // only .oex files
                    {
                        oexFiles.add(coreDirName + oexName);
                    }
                }
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            LogCategory.DEFAULT.log(LogLevel.DEBUG,
                    "ExtensionUtils: Error readline from asset core/extension/extension.list: "
                            + e.getMessage());
        }

        String[] result = new String[oexFiles.size()];
        oexFiles.toArray(result);
        return result;
    }

    /*
     * Checks whether the widget data (in widgets.dat) needs to be updated:
     * true if the installed apk version changed from a previously saved one,
     * or if widgets.dat is missing or older than the apk.
     */

    public static boolean shouldUpdateWidgets() {
        // A saved version code of 0 keeps a version change alone from counting, so then only a
        // stale or missing widgets.dat triggers an update.
        if ((AppHelper.hasVersionChanged() &&
                (AppHelper.getSavedVersionCode() != 0))
                || isWidgetDataStale()) {
            return true;
        }
        return false;
    }

    public static void touchWidgetTimestamp() {
        String dataDir = AppHelper.getApplicationInfo().dataDir;
        final File widgetDataFile = new File(dataDir, "opera/widgets/widgets.dat");
        File apkFile = new File(AppHelper.getActivity().getApplication().getPackageResourcePath());
        try {
            if (widgetDataFile.exists()) {
                // One millisecond past the APK's time makes isWidgetDataStale see the file as not
                // older; a missing file is left alone.
                widgetDataFile.setLastModified(apkFile.lastModified() + 1);
                LogCategory.DEFAULT.log(LogLevel.DEBUG, "ExtensionUtils: update widget.dat timestamp");
            }
        } catch (Exception e) {
            LogCategory.DEFAULT.log(LogLevel.ERROR, "ExtensionUtils: " + e.toString());
        }
    }

    /**
     * Returns true when widgets.dat is missing, older than the APK, or when the check throws; only
     * an existing file at least as new as the APK gives false.
     */
    private static boolean isWidgetDataStale() {
        File apkFile = new File(AppHelper.getActivity().getApplication().getPackageResourcePath());
        String dataDir = AppHelper.getApplicationInfo().dataDir;
        final File widgetDataFile = new File(dataDir, "opera/widgets/widgets.dat");
        try {
            if (!widgetDataFile.exists()) {
                LogCategory.DEFAULT.log(LogLevel.DEBUG, "ExtensionUtils: widget.dat does not exist");
            } else if (widgetDataFile.lastModified() < apkFile.lastModified()) {
                LogCategory.DEFAULT.log(LogLevel.DEBUG, "ExtensionUtils: Apk is newer than widget.dat");
            } else {
                return false;
            }
        } catch (Exception e) {
            LogCategory.DEFAULT.log(LogLevel.ERROR, "ExtensionUtils: " + e.toString());
        }
        return true;
    }
}
