/*
 * Polls system memory endlessly, first after 10 s, and reports soft or hard OOM levels to the
 * monitor's listener.
 */
package com.opera.common;

import android.app.ActivityManager;
import android.content.Context;

final class MemoryMonitorThread extends Thread {
	final MemoryMonitor monitor;
		
	MemoryMonitorThread(MemoryMonitor monitor) {
		super();
		this.monitor = monitor;
	}
	
	@Override
	public final void run() {
		ActivityManager activityManager = (ActivityManager) AppHelper.getActivity().getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		
		for (long waitTime = 10000; true;) {
			try {
				sleep(waitTime);
			} catch (InterruptedException e) {}

			activityManager.getMemoryInfo(memoryInfo);

			// The threshold is clamped to 5–16 MiB. The next wait is 200 + 800*avail/limit ms,
			// capped at 6000; available memory of twice the limit gives 1800 ms.
			long memLimit = Math.max(memoryInfo.threshold, 5 * 1024 * 1024);
			memLimit = Math.min(memLimit, 16 * 1024 * 1024);
			OomLevel level = OomLevel.forMemory(memoryInfo.availMem, memLimit);

			if (!OomLevel.OPERA_NO_OOM.equals(level))
				monitor.listener.onOomLevel(level);

			waitTime = Math.min(
					200 + 800 * memoryInfo.availMem / memLimit,
					6000);
		}
	}
}
