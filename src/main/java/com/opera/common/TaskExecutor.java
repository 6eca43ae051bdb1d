/*
 * Process-wide singleton, built in the static initializer, wrapping a cached thread pool that
 * creates threads on demand and reuses idle ones.
 */
package com.opera.common;

import com.opera.common.logging.LogCategory;
import com.opera.common.logging.LogLevel;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

public final class TaskExecutor {
	private static TaskExecutor instance;
	
	public static TaskExecutor getInstance() {
		return instance;
	}
	
	private ExecutorService pool;
	
	public final ExecutorService getPool() {
		return this.pool;
	}
	
	private TaskExecutor() {
		this.pool = Executors.newCachedThreadPool();
	}

	static {
		instance = new TaskExecutor();
	}
	
	public final void submit(PoolTask task) {
		LogCategory.CORE.log(LogLevel.DEBUG, "Executing task " + task);
		try {
			// A rejected task, such as any submitted after shutdown, is logged and dropped instead
			// of thrown.
			pool.execute(task);
		} catch (RejectedExecutionException ree) {
			LogCategory.CORE.log(LogLevel.DEBUG, "Execution of task " + task + " rejected, reason: " + (pool.isShutdown() ? "thread pool shut down" : "unknown"));
		}
	}
	
	public final void shutdown() {
		// shutdownNow interrupts running tasks and discards queued ones; the pool cannot restart,
		// so every later submit is rejected.
		pool.shutdownNow();
	}
}
