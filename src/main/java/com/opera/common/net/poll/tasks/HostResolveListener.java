/*
 * Both callbacks carry the request id, so one listener can follow several requests at once.
 */
package com.opera.common.net.poll.tasks;

/**
 * Receives each resolved address of a request, then one finish call.
 */
public interface HostResolveListener {
	boolean onAddressResolved(long requestId, byte[] address);

	void onResolveFinished(long requestId);
}
