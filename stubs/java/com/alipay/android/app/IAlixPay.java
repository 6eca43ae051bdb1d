// Stand-in for the Alipay payment service's AIDL interface com.alipay.android.app.IAlixPay
// (outside code, no registry serves it): called members only.
package com.alipay.android.app;

import android.os.RemoteException;

/**
 * Unlike an AIDL-generated interface, this one doesn't extend IInterface.
 */
public interface IAlixPay {
	String Pay(String payInfo) throws RemoteException;

	void registerCallback(IRemoteServiceCallback callback) throws RemoteException;

	void unregisterCallback(IRemoteServiceCallback callback) throws RemoteException;
}
