/*
 * A static, synchronized registry maps tracker names to instances, and each instance keeps its own
 * key-value map. The same name always returns the same instance, and a repeated key replaces its
 * value. set is put restricted to String values.
 */
package com.opera.core;

import java.util.HashMap;

/**
 * Named stores of named values, e.g. the "DeviceInfo" tracker that DeviceNatives and
 * NetworkInfoTask fill. getTracker creates a store on first use.
 */
public final class AnalyticsTracker {
	private static final HashMap<String, AnalyticsTracker> trackers = new HashMap<>();
	private final HashMap<String, Object> values = new HashMap<>();

	public static synchronized AnalyticsTracker getTracker(String name) {
		return trackers.computeIfAbsent(name, n -> new AnalyticsTracker());
	}

	public synchronized void put(String key, Object value) {
		values.put(key, value);
	}

	public void set(String key, String value) {
		put(key, value);
	}
}
