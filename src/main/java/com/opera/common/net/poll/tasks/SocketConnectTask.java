/*
 * Pool task that connects one socket id through a SocketConnector and hands the integer result
 * back to the same connector through onConnectResult.
 */
package com.opera.common.net.poll.tasks;

import com.opera.common.PoolTask;
import com.opera.common.logging.LogCategory;
import com.opera.common.logging.LogLevel;

/**
 * Socket class for connection to a host
 * 
 */
public final class SocketConnectTask implements PoolTask {
	private long socketId;
	private SocketConnector socket;

	public SocketConnectTask(long socketId, SocketConnector socket) {
		this.socketId = socketId;
		this.socket = socket;
	}

	@Override
	public final void run() {
		LogCategory.SOCKET.log(LogLevel.DEBUG, "SocketConnectTask::run()" );
		// The result is passed on unchanged; its meaning belongs to the connector.
		int result = socket.connect(socketId);

		LogCategory.SOCKET.log(LogLevel.DEBUG, "Socket.Connect: " + result);
		socket.onConnectResult(socketId, result);
	}
}
