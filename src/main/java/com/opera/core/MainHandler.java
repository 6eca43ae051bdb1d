/*
 * Holds one Handler bound to the main looper, created at class load, so posted tasks run on the UI
 * thread.
 */
package com.opera.core;

import android.os.Handler;
import android.os.Looper;

public final class MainHandler {

    private static Handler handler = new Handler(Looper.getMainLooper());

    public static Handler getHandler() {
        return handler;
    }

}
