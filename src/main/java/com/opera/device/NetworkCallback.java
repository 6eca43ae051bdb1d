package com.opera.device;

import com.opera.common.network.io.tasks.HostResolveCallback;

/**
 * Forwards each lookup outcome to NetworkBridge's native methods, keyed by the same reqId.
 */
final class NetworkCallback implements HostResolveCallback {

    @Override
    public void onCancelled(long reqId) {
        NetworkBridge.a(reqId);
    }

    @Override
    public boolean onResolved(long reqId, byte[] addr) {
        return NetworkBridge.a(reqId, addr);
    }

}
