/*
 * Base for scheme handlers: handleProtocol compares the scheme case-insensitively with getScheme
 * and calls handleUrl only on a match, returning false otherwise.
 */
package com.drarino.installer;

public abstract class ProtocolHandler {
	public abstract String getScheme();
	public abstract void reset();
	public abstract void onProtocolStop(int id);
	protected abstract boolean handleUrl(String url, int channelId);
	
	public final boolean handleProtocol(String scheme, String url, int channelId) {
		if (scheme.equalsIgnoreCase(getScheme())) {
			return handleUrl(url, channelId);
		}
		else {
			return false;
		}
	}
}
