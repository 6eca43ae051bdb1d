/*
 * Starts asynchronous host-name lookups on the shared TaskExecutor and returns at once. Results
 * come back through a HostResolverListener, which hands each resolved address and the final
 * completion for the requestId to the native methods declared here.
 */
package com.opera.core.bridge;

import com.opera.common.TaskExecutor;
import com.opera.common.logging.LogCategory;
import com.opera.common.logging.LogLevel;
import com.opera.common.net.poll.tasks.HostResolveTask;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class HostResolver {
   public static native boolean a(long requestId, byte[] ip);

   public static native void a(long requestId);

   /**
    * true only means the lookup task was submitted, not that the host resolved. A null hostName is
    * logged and rejected with false.
    */
   public static boolean resolveHost(String hostName, final long requestId) {
      boolean result;
      if(hostName == null) {
         LogCategory.DEFAULT.log(LogLevel.ERROR, "HostResolver.resolve: host is null!");
         result = false;
      } else {
         TaskExecutor.getInstance().submit(new HostResolveTask(requestId, hostName, new HostResolverListener()));
         result = true;
      }

      return result;
   }

   /**
    * Falls back to the literal "localhost" when the local host cannot be resolved.
    */
   public static String getLocalHostName() {
      String localhost;
      try {
         localhost = InetAddress.getLocalHost().getHostName();
      } catch (UnknownHostException e) {
         localhost = "localhost";
      }

      return localhost;
   }
}
