/*
 * Submits a SocketConnectTask for each cookie to the shared TaskExecutor; a new TimerCallback
 * routes its calls to the native methods here.
 */
package com.opera.device;

import com.opera.common.TaskExecutor;
import com.opera.common.net.poll.tasks.SocketConnectTask;

public class TimerBridge {

    public static void schedule(long cookie) {
        TaskExecutor.getInstance().submit(new SocketConnectTask(cookie, new TimerCallback()));
    }

    public static native int a(long cookie);

    public static native void a(long cookie, int value);
}
