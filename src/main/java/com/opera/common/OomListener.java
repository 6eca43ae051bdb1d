/*
 * Callback that receives OomLevel reports from MemoryMonitor and its polling thread.
 */
package com.opera.common;

public interface OomListener {
	void onOomLevel(OomLevel level);
}
