/*
 * connect returns an int status, and onConnectResult later receives a result for the same socket
 * id.
 */
package com.opera.common.net.poll.tasks;

/**
 * Connects a socket by id and takes the result back.
 */
public interface SocketConnector {
	int connect(long socketId);

	void onConnectResult(long socketId, int result);
}
