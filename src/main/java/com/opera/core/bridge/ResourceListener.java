/*
 * Connects a SocketConnectTask to ResourceNatives: the task's connect and connect-result callbacks
 * for connectorId are forwarded to its native methods.
 */
package com.opera.core.bridge;

import com.opera.common.net.poll.tasks.SocketConnector;

final class ResourceListener implements SocketConnector {
   @Override
   public final void onConnectResult(long connectorId, int error) {
      ResourceNatives.a(connectorId, error);
   }

   @Override
   public final int connect(long connectorId) {
      return ResourceNatives.a(connectorId);
   }
}
