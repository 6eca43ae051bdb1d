/*
 * Each constant writes through Log.println at the priority taken from its LogLevel.
 */
package com.opera.common.logging;

import android.util.Log;

/**
 * The area a log line comes from; each category writes through android.util.Log under its own tag.
 */
public enum LogCategory {
	DEFAULT,
	PLUGIN,
	CAMERA,
	DISPLAY,
	NATIVE_INPUT,
	MULTIMEDIA,
	THREAD,
	USER_EVENT,
	CORE,
	JAVA,
	SENSOR,
	SOCKET,
	HOST_RESOLVER,
	GEOLOCATION;

	/**
	 * The tag is a fixed prefix plus name(), so CAMERA and CORE log under different tags.
	 */
	private final String tag = "Opera." + name();

	public void log(LogLevel level, String message) {
		// String.valueOf turns a null message into the text "null", so Log.println never receives
		// a null message.
		Log.println(level.priority, tag, String.valueOf(message));
	}
}
