/*
 * Keeps the SecurePayer it was built with in a final field, so the callback always refers to that
 * one payer.
 */
package com.drarino.alipay;

import com.alipay.android.app.IRemoteServiceCallback;

/**
 * Callback registered with the pay service for the payment of its SecurePayer.
 */
final class PayCallback implements IRemoteServiceCallback {
	final SecurePayer payer;

	PayCallback(SecurePayer payer) {
		this.payer = payer;
	}
}
