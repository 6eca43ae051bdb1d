/*
 * Hands each host-lookup result, keyed by reqId and with any address bytes, straight to the native
 * NetworkBridge methods.
 */
package com.opera.device;

import com.opera.common.net.poll.tasks.HostResolveListener;

final class NetworkCallback implements HostResolveListener {

    @Override
    public void onResolveFinished(long reqId) {
        NetworkBridge.a(reqId);
    }

    @Override
    public boolean onAddressResolved(long reqId, byte[] addr) {
        return NetworkBridge.a(reqId, addr);
    }

}
