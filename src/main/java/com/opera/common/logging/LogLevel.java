/*
 * Maps four severities onto Log priority constants; WARNING uses Log.WARN, and LogCategory.log
 * reads priority directly.
 */
package com.opera.common.logging;

import android.util.Log;

/**
 * Severity of a log line, with the android.util.Log priority it is written at.
 */
public enum LogLevel {
	DEBUG(Log.DEBUG),
	INFO(Log.INFO),
	WARNING(Log.WARN),
	ERROR(Log.ERROR);

	final int priority;

	LogLevel(int priority) {
		this.priority = priority;
	}
}
