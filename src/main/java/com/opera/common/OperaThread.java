/*
 * Base for worker threads. run attaches to an optional ThreadRegistry, runs the subclass's runWork
 * and detaches in a finally block, logging the describe() text of any OperaException. Other
 * threads stop, suspend and resume it by setting volatile flags, and runWork is expected to poll
 * stopRequested and call waitWhileSuspended.
 */
package com.opera.common;

import com.opera.common.logging.LogCategory;
import com.opera.common.logging.LogLevel;

/**
 * Base class for Opera worker threads.
 */
public abstract class OperaThread extends Thread {
	
	protected volatile boolean stopRequested = false;
	private volatile boolean suspended = false;
	protected ThreadRegistry registry;
	protected String name;
	
	protected OperaThread(String name, ThreadRegistry registry) {
		super();
		this.registry = registry;
		this.name = name;
	}
	
	@Override
	public void run() {
		
		// finishThread runs even when registration fails, so detachThread is called in that case
		// too.
		try {
			registerThread();
			LogCategory.THREAD.log(LogLevel.DEBUG, String.format("[%s] thread started", ThreadLabel.current()));
			runWork();
		} catch (OperaException oe) {
			LogCategory.DEFAULT.log(LogLevel.DEBUG, oe.describe());
		} finally {
			finishThread();
		}
		
		LogCategory.THREAD.log(LogLevel.DEBUG, String.format("[%s] thread finished", ThreadLabel.current()));
	}
	
	protected void registerThread() throws OperaException {
		String category = this.name;	//FIXME: use a proper value here
		
		LogCategory.THREAD.log(LogLevel.DEBUG, String.format("[%s] thread init. Calling registerThread()", ThreadLabel.current()));
		if (registry != null) {
			registry.attachThread(this.name);
		}
	}

	protected void finishThread() {		
		LogCategory.THREAD.log(LogLevel.DEBUG, String.format("OperaThread[%s] is finishing", name));
		if (registry != null) {
			registry.detachThread();
		}
		LogCategory.THREAD.log(LogLevel.DEBUG, String.format("OperaThread[%s] has finished", name));
	}
	
	protected abstract void runWork();
	
	public synchronized void stopThread() {
		LogCategory.THREAD.log(LogLevel.DEBUG, String.format("[%s] stopThread", ThreadLabel.current()));
		this.stopRequested = true;
		// Wakes a thread blocked in waitWhileSuspended so that it sees the stop request.
		this.notifyAll();
	}
	
	public synchronized void suspendThread() {
		LogCategory.THREAD.log(LogLevel.DEBUG, String.format("[%s] suspendThread", ThreadLabel.current()));
		this.suspended = true;
	}

	public synchronized void resumeThread() {
		LogCategory.THREAD.log(LogLevel.DEBUG, String.format("[%s] resumeThread", ThreadLabel.current()));
		this.suspended = false;
		this.notifyAll();
	}
	
	// returns false if there was no wait.
	protected final boolean waitWhileSuspended() {
		// Holds the monitor only around wait, as wait requires. The 100 ms timeout rechecks both
		// flags even without a notify, and a stop request ends the wait while the thread is still
		// suspended.
		boolean didWait = false;
		while (this.suspended && !this.stopRequested) {
			synchronized(this) {
				didWait = true;
				try {
					this.wait(100);
				} catch (InterruptedException e) {
				}
			}
		}
		return didWait;
	}
}
