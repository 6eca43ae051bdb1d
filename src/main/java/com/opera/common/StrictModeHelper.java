package com.opera.common;

import android.os.StrictMode;

import com.opera.common.logging.LogCategory;
import com.opera.common.logging.LogLevel;

/**
 * Helper for StrictMode-related stuff.
 */
public class StrictModeHelper {

    /**
     * A static slot shared by allowDiskReads and allowDiskWrites. It holds the policy saved by the
     * latest allow(true) and is null when none is pending. Calls must therefore be paired on the
     * same thread, and a read section and a write section cannot be nested.
     */
    private static StrictMode.ThreadPolicy savedThreadPolicy;

    /**
     * Enables strict mode: thread violations are logged and shown in a dialog,
     * VM violations are logged and kill the process.
     *
     * @see #allowDiskReads
     * @see #allowDiskWrites
     */
    public static void enableStrictMode() {
        // Thread violations only log and show a dialog. VM violations, such as leaked closeables,
        // end the process.
        StrictMode.setThreadPolicy(
                new StrictMode.ThreadPolicy.Builder()
                        .detectAll()
                        .penaltyLog()
                        .penaltyDialog()
                        .build());
        StrictMode.setVmPolicy(
                new StrictMode.VmPolicy.Builder()
                        .detectAll()
                        .penaltyLog()
                        .penaltyDeath()
                        .build());

    }

    /**
     * Allows or disallows disk reads for this thread even when in STRICT MODE.
     *
     * Example of the usage:
     *
     * StrictModeHelper.allowDiskReads(true);
     * <fast disk read operation>
     * StrictModeHelper.allowDiskReads(false);

     * @param allow true to allow disk reads, false to disallow
     *
     * @see #enableStrictMode
     * @see #allowDiskWrites
     */
    public static void allowDiskReads(boolean allow) {
        if (allow) {
            if (savedThreadPolicy != null) {
                LogCategory.JAVA.log(LogLevel.ERROR, "allowStrictModeDiskReads(true) already called!");
                // A repeated allow(true) logs an error and puts the saved policy back instead of
                // allowing reads. The slot stays filled for the matching allow(false).
                StrictMode.setThreadPolicy(savedThreadPolicy);
            } else {
                // allowThreadDiskReads returns the previous policy, which allow(false) restores.
                savedThreadPolicy = StrictMode.allowThreadDiskReads();
            }
        } else {
            if (savedThreadPolicy == null) {
                // An unmatched allow(false) only logs and changes no policy.
                LogCategory.JAVA.log(LogLevel.ERROR, "Calling allowStrictModeDiskReads(false) without earlier allowStrictModeDiskReads(true)!");
            } else {
                StrictMode.setThreadPolicy(savedThreadPolicy);
                // Clearing the slot lets the next allow(true) save a policy again.
                savedThreadPolicy = null;
            }
        }
    }

    /**
     * Allows or disallows disk writes for this thread even when in STRICT MODE.
     *
     * Example of the usage:
     *
     * StrictModeHelper.allowDiskWrites(true);
     * <fast disk write operation>
     * StrictModeHelper.allowDiskWrites(false);
     *
     * @param allow true to allow disk writes, false to disallow
     *
     * @see #enableStrictMode
     * @see #allowDiskReads
     */
    public static void allowDiskWrites(boolean allow) {
        if (allow) {
            if (savedThreadPolicy != null) {
                LogCategory.JAVA.log(LogLevel.ERROR, "allowStrictModeDiskWrites(true) already called!");
                // Same as for reads: the saved policy is put back and the slot stays filled.
                StrictMode.setThreadPolicy(savedThreadPolicy);
            } else {
                // allowThreadDiskWrites returns the previous policy, which allow(false) restores.
                savedThreadPolicy = StrictMode.allowThreadDiskWrites();
            }
        } else {
            if (savedThreadPolicy == null) {
                LogCategory.JAVA.log(LogLevel.ERROR, "Calling allowStrictModeDiskWrites(false) without earlier allowStrictModeDiskWrites(true)!");
            } else {
                StrictMode.setThreadPolicy(savedThreadPolicy);
                savedThreadPolicy = null;
            }
        }
    }
}
