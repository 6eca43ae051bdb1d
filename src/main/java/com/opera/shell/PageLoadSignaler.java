package com.opera.shell;

/**
 * Posted by signalPageLoadAsync(). It uses whatever `instance` holds when it runs, and does
 * nothing if release() cleared it meanwhile.
 */
final class PageLoadSignaler implements Runnable {
    @Override
    public void run() {
        PowerManagerBridge bridge = PowerManagerBridge.instance;
        if (bridge != null) {
            bridge.signalPageLoadFinished();
        }
    }
}
