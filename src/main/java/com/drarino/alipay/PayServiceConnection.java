/*
 * Hands the bound payment service to SecurePayer. On connect it stores the service interface under
 * SecurePayer.lock and wakes the waiting PayRunnable. On disconnect it clears the reference, so
 * the next pay call binds again.
 */
package com.drarino.alipay;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PayServiceConnection implements ServiceConnection {
	final SecurePayer payer;

	PayServiceConnection(SecurePayer global) {
		payer = global;
	}
	
	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
        Object synclock = payer.lock;
        synchronized (synclock) {
            // Assigning and notifying inside the lock the runnable waits on means the wakeup
            // cannot fall between the runnable's null check and its wait.
            payer.payService = com.alipay.android.app.a.a(service);
            payer.lock.notify();
            return;
        }
    }

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		payer.payService = null;
    }
	
}
