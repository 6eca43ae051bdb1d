/*
 * Reads the name from Thread.currentThread, so the result depends on which thread calls.
 */
package com.opera.common;

/**
 * Label of the calling thread for log lines.
 */
final class ThreadLabel {
	static String current() {
		return Thread.currentThread().getName();
	}
}
