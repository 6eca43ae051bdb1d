package com.opera.shell;

/**
 * Posted by signalPageLoadAsync(). It uses whatever `instance` holds when it runs.
 */
final class PageLoadSignaler implements Runnable {
    @Override
    public void run() {
        PowerManagerBridge.instance.signalPageLoadFinished();
    }
}
