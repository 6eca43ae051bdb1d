package com.opera.core.bridge;

import com.opera.common.net.async.tasks.SslConnectCallback;

final class ResourceListener implements SslConnectCallback {
   @Override
   public final void onResult(long connectorId, int error) {
      ResourceNatives.a(connectorId, error);
   }

   @Override
   public final int getStatus(long connectorId) {
      return ResourceNatives.a(connectorId);
   }
}
