/*
 * Pairs an OomListener with a polling thread; start launches the thread if it is not alive, and
 * signalHardOom reports a hard level directly.
 */
package com.opera.common;

public final class MemoryMonitor {
	private Thread monitor;
	OomListener listener;
	
	public MemoryMonitor(OomListener listener) {
		this.listener = listener;
		this.monitor = new MemoryMonitorThread(this);
	}
	
	public final void start() {
		if (!this.monitor.isAlive()) {
			this.monitor.start();
		}
	}

	public final void signalHardOom() {
		this.listener.onOomLevel(OomLevel.OPERA_HARD_OOM);
	}
}
