/*
 * Interface only; close receives the handle as an argument instead of reading it from the poller.
 */
package com.opera.common.net.poll;

/**
 * Native poll hooks that EpollThread drives: create once, poll in a loop, close the handle.
 */
public interface Poller {
	boolean create();

	long getHandle();

	void poll();

	void close(long handle);
}
