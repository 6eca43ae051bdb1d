/*
 * Adapts a lookup task's HostResolveListener callbacks to HostResolver's native methods, passing
 * the request id and raw address bytes straight through.
 */
package com.opera.core.bridge;

import com.opera.common.net.poll.tasks.HostResolveListener;

final class HostResolverListener implements HostResolveListener {
   @Override
   public final boolean onAddressResolved(long id, byte[] ip) {
      return HostResolver.a(id, ip);
   }

   @Override
   public final void onResolveFinished(long id) {
      HostResolver.a(id);
   }
}
