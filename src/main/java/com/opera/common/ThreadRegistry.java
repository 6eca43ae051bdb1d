/*
 * No state of its own. detachThread takes no name, unlike attachThread.
 */
package com.opera.common;

/**
 * Attaches a named thread to the native side when it starts and detaches it when it ends.
 */
public interface ThreadRegistry {
	void attachThread(String threadName);

	void detachThread();
}
