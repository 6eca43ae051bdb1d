/*
 * Runnable that forwards one command (what, arg1, arg2) to the media service through
 * VideoBridge.serviceBinder; PlayerCommands schedules it.
 */
package com.opera.core;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.opera.core.bridge.MediaEventSink;

final class DelayedMessage implements Runnable {
	final int what;
	final int arg1;
	final int arg2;

	DelayedMessage(int what, int arg1, int arg2) {
		this.what = what;
		this.arg1 = arg1;
		this.arg2 = arg2;
	}

	@Override
	public final void run() {
		if (VideoBridge.serviceBinder != null) {
			Messenger messenger = new Messenger(VideoBridge.serviceBinder);
			try {
				messenger.send(Message.obtain(null, what, arg1, arg2));
			}
			catch (RemoteException e) {
				// If the service can't be reached, arg1, the player id for PlayerCommands, gets
				// media event 1001, the same event an error reply 304 produces.
				MediaEventSink.onMediaEvent(arg1, 1001, 0);
			}
		}
	}

}
