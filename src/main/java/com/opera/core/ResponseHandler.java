/*
 * Handles replies from the media service, mapping service codes to MediaEventSink events for the
 * player id in arg1.
 */
package com.opera.core;

import android.os.Handler;
import android.os.Message;

import com.opera.core.bridge.MediaEventSink;

final class ResponseHandler extends Handler {
	@Override
	public final void handleMessage(Message msg) {
		// 303 gives 1006, 304 and 305 give 1001 with 0 or 1, 306 and 307 give 1002 and 1003, 308
		// and 309 give 1004 and 1005; unknown codes are ignored.
		switch (msg.what) {
		case 301:
			PlayerCommands.endBatch();
			break;
		case 302:
			// The unbind runs later on the main handler, not inside this callback.
			MainHandler.getHandler().post(new UnbindTask(this));
			break;
		case 308:
			MediaEventSink.onMediaEvent(msg.arg1, 1004, msg.arg2);
			break;
		case 309:
			MediaEventSink.onMediaEvent(msg.arg1, 1005, msg.arg2);
			break;
		case 307:
			MediaEventSink.onMediaEvent(msg.arg1, 1003, msg.arg2);
			break;
		case 303:
			MediaEventSink.onMediaEvent(msg.arg1, 1006, 0);
			break;
		case 304:
			MediaEventSink.onMediaEvent(msg.arg1, 1001, 0);
			break;
		case 305:
			MediaEventSink.onMediaEvent(msg.arg1, 1001, 1);
			break;
		case 306:
			MediaEventSink.onMediaEvent(msg.arg1, 1002, msg.arg2);
			break;
		}
	}

}
