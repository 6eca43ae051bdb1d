/*
 * Reads and writes long values in one SharedPreferences file opened with MODE_MULTI_PROCESS.
 * getLong returns 0 for a missing key, which the poll task treats as no previous request and no
 * wait. putLong commits synchronously before it returns.
 */
package com.drarino.periodNotification;

import android.content.Context;
import android.content.SharedPreferences;

final class NotificationPrefs {

    static void putLong(Context context, String key, long value) {
        SharedPreferences.Editor editor = context.getSharedPreferences("nhorizon_display_notification_prefs", Context.MODE_MULTI_PROCESS).edit();
        editor.putLong(key, value);
        editor.commit();
    }

    static long getLong(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences("nhorizon_display_notification_prefs", Context.MODE_MULTI_PROCESS);
        return prefs.getLong(key, 0);
    }

}
