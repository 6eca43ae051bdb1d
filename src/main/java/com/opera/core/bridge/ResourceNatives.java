/*
 * Queues a socket-connect task for requestId on the shared TaskExecutor. A ResourceListener is
 * wired in so the task reports back to the native methods here.
 */
package com.opera.core.bridge;

import com.opera.common.TaskExecutor;
import com.opera.common.net.poll.tasks.SocketConnectTask;

public class ResourceNatives {
   public static native void a(long requestId, int error);

   public static native int a(long requestId);

   public static void requestResource(long requestId) {
      TaskExecutor.getInstance().submit(new SocketConnectTask(requestId, new ResourceListener()));
   }

}
