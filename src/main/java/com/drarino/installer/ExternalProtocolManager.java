/*
 * Lazily created single registry that routes external-scheme URL loads to registered
 * ProtocolHandlers and tracks which channel ids are still loading. onProtocolLoadingStart records
 * the id and offers the URL to each handler in registration order until one claims it.
 * onProtocolLoadingStop forgets the id and tells every handler. dispatchUrl forwards a result URL
 * only for an id that is still recorded, and addHandler keeps the list free of duplicates.
 */
package com.drarino.installer;

import com.opera.common.logging.LogCategory;
import com.opera.common.logging.LogLevel;
import com.opera.shell.ProtocolBridge;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public final class ExternalProtocolManager {
	private static ExternalProtocolManager instance = null;
	/**
	 * Raw set holding boxed Integer channel ids.
	 */
	private Set activeProtocolIds = new HashSet();
	private List handlers = new LinkedList();
	private boolean enabled = false;
	
	public static ExternalProtocolManager getInstance() {
		if (instance == null) {
			instance = new ExternalProtocolManager();
		}
		
		return instance;
	}
	
	public final boolean onProtocolLoadingStart(String scheme, String url, int channelId) {
		LogCategory.DEFAULT.log(LogLevel.DEBUG, "ExternalProtocolManager: onProtocolLoadingStart " + url + " " + channelId);
		// The id is recorded even if no handler claims the URL; adding an id already present
		// changes nothing.
		activeProtocolIds.add(channelId);
		
    	Iterator iter = handlers.iterator();
    	while (iter.hasNext()) {
    		ProtocolHandler handler = (ProtocolHandler)iter.next();
    		// The first handler that returns true wins, and later handlers are not asked.
    		if (handler.handleProtocol(scheme, url, channelId)) {
    			return true;
    		}
    	}
    	
    	return false;
	}
	
	public final void onProtocolLoadingStop(int id) {
		Integer channelId = id;
		LogCategory.DEFAULT.log(LogLevel.DEBUG, "ExternalProtocolManager: onProtocolLoadingStop " + channelId);
		
		// Handlers are told only when the id was recorded, so a repeated or unknown stop does
		// nothing.
		if (activeProtocolIds.remove(channelId)) {
			Iterator iter = handlers.iterator();
	    	while (iter.hasNext()) {
	    		ProtocolHandler handler = (ProtocolHandler)iter.next();
	    		handler.onProtocolStop(id);
	    	}
		}
	}
	
    public final void dispatchUrl(String url, int channelId) {
        // URLs for channels that have already stopped are dropped.
        if (activeProtocolIds.contains(channelId)) {
        	ProtocolBridge.a(url, channelId);
        }
    }
    
    public static void stopProtocol() {
    	// Cancels through ProtocolBridge without naming a channel id.
    	ProtocolBridge.a();
    }

	public final void drainHandlers() {
		Iterator it = handlers.iterator();
		while (it.hasNext()) {
			it.next();
		}
	}
	
	public final void resetHandlers() {
		Iterator it = handlers.iterator();
		while (it.hasNext()) {
			ProtocolHandler handler = (ProtocolHandler)it.next();
			handler.reset();
		}
	}
	
	public final void addHandler(ProtocolHandler handler) {
		// indexOf compares with equals, so registering the same handler twice keeps one entry.
		if (-1 == handlers.indexOf(handler)) {
			handlers.add(handler);
		}
	}
	
	public final void removeHandler(ProtocolHandler handler) {
		if (-1 != handlers.indexOf(handler)) {
			handlers.remove(handler);
		}
	}
}
