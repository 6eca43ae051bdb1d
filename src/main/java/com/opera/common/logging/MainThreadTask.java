/*
 * Holds only a task name and passes it, unchanged, to SystemBridge.a when the handler runs the
 * task.
 */
package com.opera.common.logging;

/**
 * Runs the named engine task on the thread it is posted to (the UI thread).
 */
final class MainThreadTask implements Runnable {
	final String taskName;

	MainThreadTask(String taskName) {
		this.taskName = taskName;
	}

	@Override
	public final void run() {
		SystemBridge.a(taskName);
	}
}
