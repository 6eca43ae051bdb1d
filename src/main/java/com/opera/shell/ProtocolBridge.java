/*
 * Forwards protocol load start and stop requests, keyed by an int id, to the
 * ExternalProtocolManager singleton and returns its answer to a start unchanged.
 */
package com.opera.shell;

import com.drarino.installer.ExternalProtocolManager;

public class ProtocolBridge
{
    public static native void a();

    public static native void a(String url, int id);

    public static boolean sendRequest(String schema, String url, int id) {
        return ExternalProtocolManager.getInstance().onProtocolLoadingStart(schema, url, id);
    }

    public static void cancelRequest(int id) {
        ExternalProtocolManager.getInstance().onProtocolLoadingStop(id);
    }
}
