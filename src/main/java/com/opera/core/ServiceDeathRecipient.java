/*
 * Clears the shared service binder and connection in VideoBridge when the media service dies, so
 * queued commands are skipped.
 */
package com.opera.core;

import android.os.IBinder;

final class ServiceDeathRecipient implements IBinder.DeathRecipient {
	final MediaServiceConnection connection;

	ServiceDeathRecipient(MediaServiceConnection connection) {
		this.connection = connection;
	}

	@Override
	public final void binderDied() {
		VideoBridge.serviceBinder = null;
		VideoBridge.serviceConnection = null;
	}
}
