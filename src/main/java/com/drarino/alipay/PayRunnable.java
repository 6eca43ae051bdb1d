/*
 * Body of the worker thread that SecurePayer.pay starts. It waits for the bound service, runs one
 * blocking payment, then releases the service and reports the outcome. Success sends what 10001
 * with the result string. An exception sends the same code with the exception text, which
 * PayResult then fails to read as a success.
 */
package com.drarino.alipay;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

final class PayRunnable implements Runnable {
	final SecurePayer payer;
	final int what;
	final String payData;
	final Handler handler;

	PayRunnable(SecurePayer securePayer, String content, Handler handler) {
		payer = securePayer;
		payData = content;
		what = 10001;
		this.handler = handler;
	}
	
	@Override
	public final void run() {
		try {
            synchronized (payer.lock) {
                // The loop skips waiting when the service is already set and rechecks after every
                // wakeup.
                while (payer.payService == null) {
                    // Waits until PayServiceConnection publishes the bound service.
                    payer.lock.wait();
                }
            }

            payer.payService.registerCallback(payer.callback);
            // Pay blocks this thread until the service returns its result string.
            String strRet = payer.payService.Pay(payData);

            Log.d(SecurePayer.TAG, "After Pay: " + strRet);
            // This is the only place busy is cleared; the exception path below leaves it set.
            payer.busy = false;
            payer.payService.unregisterCallback(payer.callback);
            payer.activity.unbindService(payer.connection);
            Message msg = new Message();
            msg.what = what;
            msg.obj = strRet;
            handler.sendMessage(msg);
        } catch (Exception e) {
        	e.printStackTrace();
            Message msg = new Message();
            msg.what = what;
            msg.obj = e.toString();
            handler.sendMessage(msg);
        }
	}
}
