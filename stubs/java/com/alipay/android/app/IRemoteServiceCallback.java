// Stand-in for the Alipay payment service's AIDL callback interface
// com.alipay.android.app.IRemoteServiceCallback (outside code): no member is called.
package com.alipay.android.app;

public interface IRemoteServiceCallback {
}
