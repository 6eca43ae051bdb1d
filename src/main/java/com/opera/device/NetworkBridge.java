/*
 * Starts asynchronous host lookups on the shared TaskExecutor, each a HostResolveTask tagged with
 * its reqId that reports back through a new NetworkCallback.
 */
package com.opera.device;

import com.opera.common.TaskExecutor;
import com.opera.common.net.poll.tasks.HostResolveTask;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class NetworkBridge {

    public static boolean postTask(String hostname, long reqId) {
        TaskExecutor.getInstance().submit(
                new HostResolveTask(reqId, hostname, new NetworkCallback()));
        // Always true once submitted; the lookup's outcome arrives later through the callback.
        return true;
    }

    public static String getHostName2() {
        String hostName = "localhost";
        try {
            hostName = InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
            // Use default
        }
        return hostName;
    }

    public static native void a(long reqId);

    public static native boolean a(long reqId, byte[] addr);
}
