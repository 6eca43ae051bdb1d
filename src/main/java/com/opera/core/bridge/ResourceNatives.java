package com.opera.core.bridge;

import com.opera.common.TaskExecutor;
import com.opera.common.net.async.tasks.SslConnectTask;

public class ResourceNatives {
   public static native void a(long requestId, int sslFlags);

   public static native int a(long requestId);

   public static void requestResource(long requestId) {
      TaskExecutor.getInstance().submit(new SslConnectTask(requestId, new ResourceListener()));
   }

}
