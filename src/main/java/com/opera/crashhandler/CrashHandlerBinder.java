/*
 * Keeps the service in a field so a client in the same process can reach it through the binder.
 */
package com.opera.crashhandler;

import android.os.Binder;

/**
 * Binder returned by CrashHandler.onBind; it gives a bound client the service.
 */
final class CrashHandlerBinder extends Binder {
	final CrashHandler service;

	CrashHandlerBinder(CrashHandler service) {
		this.service = service;
	}
}
