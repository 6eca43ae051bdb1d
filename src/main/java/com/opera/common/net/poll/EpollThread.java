package com.opera.common.net.poll;

import android.os.Process;

import com.opera.common.NativeErrorException;
import com.opera.common.OperaException;
import com.opera.common.OperaThread;
import com.opera.common.ThreadRegistry;

/**
 * Thread class handling epoll
 * 
 */
public final class EpollThread extends OperaThread {
	/**
	 * Stays 0 until creation succeeds and goes back to 0 once closed; closeEpoll relies on 0
	 * meaning "nothing to close".
	 */
	private long epollHandle;
	private Poller poller;
	private volatile boolean initialized = false;
	private volatile boolean created = false;

	public EpollThread(ThreadRegistry registry) {
		super("Poll", registry);	
	}

	/**
	 * Stops the thread from running, and closes the epoll
	 */
	@Override
	public final synchronized void stopThread() {
		super.stopThread();
		closeEpoll();
	}

	/**
	 * Suspends the thread, and closes the epoll
	 */
	@Override
	public final synchronized void suspendThread() {
		super.suspendThread();
		closeEpoll();
	}

	@Override
	protected final void registerThread() throws OperaException {
		super.registerThread();
		
		Process.setThreadPriority(Process.THREAD_PRIORITY_DEFAULT);

		// created is written before initialized, so a waiter that sees initialized also sees the
		// real result.
		created = poller.create();

		// Set and announced before the failure check, so startPolling wakes up even when creation
		// failed.
		initialized = true;
		synchronized (this) {
			this.notifyAll();
		}

		if (!created)
			throw new OperaException("Error in epoll_create");
		epollHandle = poller.getHandle();
	}

	@Override
	protected final void runWork() {
		while (!stopRequested) {
			poller.poll();
			waitWhileSuspended();
		}
	}

	private void closeEpoll() {
		if (epollHandle != 0) {
			poller.close(epollHandle);
			epollHandle = 0;
		}
	}

	public final void startPolling(Poller poller) throws NativeErrorException {
		// The poller must be set before start(), because registerThread uses it.
		this.poller = poller;	
		start();
	
		// Wait for the epoll to be created
		while (!initialized)
			try {
				synchronized (this) {
					wait(100);
				}
			} catch (InterruptedException e) {
			}
		// Creation failure is reported to the caller as well as thrown inside the thread.
		if (!created)
			throw new NativeErrorException("Error in epoll_create", -1);
	}
}
