/*
 * Publishes the connected service's Messenger into the activity and clears it on disconnect.
 * onDestroy reads serviceBound to decide whether it still has to unbind.
 */
package com.drarino.mobile;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Messenger;

/**
 * Tracks the binding state of the activity's service connection.
 */
final class DrarinoServiceConnection implements ServiceConnection {

	final DrarinoActivity activity;

	DrarinoServiceConnection(DrarinoActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder boundService) {
		activity.serviceMessenger = new Messenger(boundService);
		activity.serviceBound = true;
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		activity.serviceMessenger = null;
		activity.serviceBound = false;
	}
}
