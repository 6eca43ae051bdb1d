/*
 * Holds one lazily created process-wide instance with a Handler bound to the main looper and the
 * current GogiThread session. createSession replaces the session, and getSession returns null
 * until it has run.
 */
package com.opera.bream;

import android.os.Handler;
import android.os.Looper;

public final class BreamRuntime {
    private static BreamRuntime instance;

    private final Handler mainHandler;

    private GogiThread session;

    private BreamRuntime() {
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public static BreamRuntime getInstance() {
        if (null == instance) {
            instance = new BreamRuntime();
        }

        return instance;
    }

    public Handler getMainHandler() {
        return mainHandler;
    }

    public void createSession() {
        session = new GogiThread();
    }

    public GogiThread getSession() {
        return session;
    }
}
