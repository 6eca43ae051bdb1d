/*
 * Runs one Alipay payment at a time. It binds to the com.alipay.android.app service and hands the
 * order string to a PayRunnable thread. Its fields are package-private because
 * PayServiceConnection, PayRunnable and PayCallback read and write them, and lock coordinates the
 * service's arrival.
 */
package com.drarino.alipay;

import android.app.Activity;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;

import com.alipay.android.app.IAlixPay;
import com.alipay.android.app.IRemoteServiceCallback;

public final class SecurePayer {
	static String TAG = "MobileSecurePayer";
	final Object lock = new Object();
	IAlixPay payService = null;
	/**
	 * true from a successful pay call until PayRunnable completes the service call.
	 */
	boolean busy = false;
	Activity activity = null;
	ServiceConnection connection = new PayServiceConnection(this);
	IRemoteServiceCallback callback = new PayCallback(this);

	// Returns false when a payment is already in progress.
	public final boolean pay(String payInfo, Handler handler, Activity activity) {
        boolean bBusy;
        if (busy) {
            bBusy = false;
        } else {
            bBusy = true;
            busy = bBusy;
            this.activity = activity;
            // Binds only when no service is held; flag 1 is Context.BIND_AUTO_CREATE.
            if (payService == null) {
                activity.bindService(new Intent(IAlixPay.class.getName()).setPackage("com.alipay.android.app"), connection, 1);
            }
            // The thread starts right after the bind request and waits on lock until the
            // connection delivers the service.
            Thread paltformThread = new Thread(new PayRunnable(this, payInfo, handler));
            paltformThread.start();
        }

        return bBusy;
    }
}
