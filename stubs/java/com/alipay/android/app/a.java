// Stand-in for the Alipay AIDL stub's asInterface (IAlixPay.Stub.asInterface, called as a.a).
// No payment service is rebuilt: every binder gives a service that answers unpaid, unless a test
// sets another answer with answerWith.
package com.alipay.android.app;

import android.os.IBinder;

public final class a {
	static final String UNPAID = "resultStatus={4000};memo={};result={}";
	private static volatile String answer = UNPAID;
	/** The pay strings the service was sent, for tests to read. */
	public static final java.util.List<String> received = new java.util.concurrent.CopyOnWriteArrayList<String>();

	/** For tests only: the result string Pay returns from now on (null restores unpaid). */
	public static void answerWith(String result) {
		answer = (result == null) ? UNPAID : result;
	}

	/**
	 * Unlike a generated asInterface, the binder is ignored here, and null still gives a service.
	 */
	public static IAlixPay a(IBinder binder) {
		return new IAlixPay() {
			@Override
			public String Pay(String payInfo) {
				received.add(payInfo);
				return answer;
			}

			@Override
			public void registerCallback(IRemoteServiceCallback callback) {
			}

			@Override
			public void unregisterCallback(IRemoteServiceCallback callback) {
			}
		};
	}
}
