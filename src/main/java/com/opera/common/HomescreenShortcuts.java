/*
 * One lazily created instance wraps the engine_prefs file. set buffers strings in a shared editor,
 * which commit writes synchronously and then drops, so getInt sees only committed values. add
 * builds an ACTION_VIEW intent aimed at the current activity's class and broadcasts it to the
 * launcher with a title and icon. The icon comes from the callback given to setCallback, or is the
 * app icon when none is set.
 */
package com.opera.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * The engine's preference values (kept in SharedPreferences, written on commit) and the home-screen
 * shortcuts for URLs.
 */
public final class HomescreenShortcuts {
    private static HomescreenShortcuts instance;

    private final SharedPreferences prefs;
    /**
     * Created by the first set after a commit; null while nothing is pending.
     */
    private SharedPreferences.Editor editor;
    private NativeCallbackProvider callback;

    private HomescreenShortcuts() {
        prefs = AppHelper.getActivity().getSharedPreferences("engine_prefs", Context.MODE_PRIVATE);
    }

    public static synchronized HomescreenShortcuts getInstance() {
        if (instance == null) {
            instance = new HomescreenShortcuts();
        }
        return instance;
    }

    public void setCallback(NativeCallbackProvider provider) {
        callback = provider;
    }

    /** Stores a value under its section name; it is written by commit. */
    public synchronized void set(String section, String value) {
        if (editor == null) {
            editor = prefs.edit();
        }
        editor.putString(section, value);
    }

    public synchronized void commit() {
        if (editor != null) {
            // Blocks until the values are written; dropping the editor afterwards makes the next
            // set start a new one.
            editor.commit();
            editor = null;
        }
    }

    /** The committed value stored under the index as its section name, as an int; 0 if none. */
    public int getInt(int index) {
        try {
            // Example: set("7", "42") then commit makes getInt(7) return 42; a missing key falls
            // back to "0", and a stored "abc" fails to parse, so both give 0.
            return Integer.parseInt(prefs.getString(String.valueOf(index), "0"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Asks the launcher, through an INSTALL_SHORTCUT broadcast as ShortcutInstaller does, to add a
     * shortcut that opens url in this activity.
     */
    public void add(String title, String url) {
        Activity activity = AppHelper.getActivity();
        int icon = callback != null ? callback.getPrimaryDrawableId() : activity.getApplicationInfo().icon;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setClass(activity, activity.getClass());
        Intent install = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        install.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
        install.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);
        // With duplicate false the launcher is asked not to add a second shortcut with the same
        // name.
        install.putExtra("duplicate", false);
        install.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(activity, icon));
        activity.sendBroadcast(install);
    }
}
