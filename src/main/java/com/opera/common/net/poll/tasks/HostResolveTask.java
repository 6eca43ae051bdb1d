/*
 * Pool task that resolves one host name to all of its addresses and reports each one to a
 * listener, tagged with the request id.
 */
package com.opera.common.net.poll.tasks;

import com.opera.common.PoolTask;
import com.opera.common.logging.LogCategory;
import com.opera.common.logging.LogLevel;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Host name resolver class
 * 
 */
public final class HostResolveTask implements PoolTask {
	private long requestId;
	private String hostName;
	private HostResolveListener listener;

	@Override
	public final String toString() {
		return "HostResolve: " + hostName;
	}

	public HostResolveTask(long requestId, String hostName, HostResolveListener listener) {
		this.requestId = requestId;
		this.hostName = hostName;
		this.listener = listener;
	}

	@Override
	public final void run() {
		LogCategory.HOST_RESOLVER.log(LogLevel.DEBUG, "Resolving host: " + hostName);
		try {
			// Each address reaches onAddressResolved as raw bytes, 4 for IPv4 or 16 for IPv6, in
			// the order returned.
			InetAddress[] addresses = InetAddress.getAllByName(hostName);
			for (InetAddress address : addresses) {
				listener.onAddressResolved(requestId, address.getAddress());
				LogCategory.HOST_RESOLVER.log(LogLevel.DEBUG, "Resolved host " + hostName + ": " + address.getHostAddress());
			}
		} catch (UnknownHostException e) {
		}
		// Reached after the loop and also after an UnknownHostException, so an unresolved name
		// still ends with one completion call and no addresses before it.
		listener.onResolveFinished(requestId);
	}
}
