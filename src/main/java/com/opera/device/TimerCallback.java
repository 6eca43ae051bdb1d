package com.opera.device;

import com.opera.common.network.io.tasks.SocketConnectCallback;

/**
 * Routes reads and writes of a cookie's value to TimerBridge's native methods.
 */
final class TimerCallback implements SocketConnectCallback {

    @Override
    public void setValue(long cookie, int nValue) {
        TimerBridge.a(cookie, nValue);
    }

    @Override
    public int getValue(long cookie) {
        return TimerBridge.a(cookie);
    }
}
