package com.opera.core.bridge;

import com.opera.common.net.async.tasks.HostResolveCallback;

final class HostResolverListener implements HostResolveCallback {
   @Override
   public final boolean onResolved(long id, byte[] ip) {
      return HostResolver.a(id, ip);
   }

   @Override
   public final void onFailed(long id) {
      HostResolver.a(id);
   }
}
