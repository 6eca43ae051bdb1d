package com.opera.core;

/**
 * Callback notified through {@link NativeLoader#notifyCallback()}.
 */

public interface LoadCallback {

    /**
     * Runs when NativeLoader.notifyCallback is called. It takes no arguments and returns nothing.
     */
    void onReady();
}
