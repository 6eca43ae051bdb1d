/*
 * A single static native entry point that every event goes through, with the player id, the event
 * code and one int value.
 */
package com.opera.core.bridge;

/**
 * Media events for the engine, per player id. Codes: 1001 error (value 0 general, 1 format or I/O),
 * 1002 duration, 1003 position, 1004 width, 1005 height, 1006 ended or paused.
 */
public class MediaEventSink {
	public static native void onMediaEvent(int playerId, int event, int value);
}
