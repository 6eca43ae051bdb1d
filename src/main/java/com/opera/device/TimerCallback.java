package com.opera.device;

import com.opera.common.net.poll.tasks.SocketConnector;

/**
 * Runs the connect for a cookie and hands its result back through TimerBridge's native methods.
 */
final class TimerCallback implements SocketConnector {

    @Override
    public void onConnectResult(long cookie, int nValue) {
        TimerBridge.a(cookie, nValue);
    }

    @Override
    public int connect(long cookie) {
        return TimerBridge.a(cookie);
    }
}
