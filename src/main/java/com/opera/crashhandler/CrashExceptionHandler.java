/*
 * reportJavaCrash runs first, then the handler given at construction receives the same thread and
 * throwable. With a null previous handler, the report is the only thing that happens.
 */
package com.opera.crashhandler;

/**
 * Default uncaught-exception handler: reports the crash, then hands it to the handler it replaced.
 */
public final class CrashExceptionHandler implements Thread.UncaughtExceptionHandler {
	private final Thread.UncaughtExceptionHandler previous;

	public CrashExceptionHandler(Thread.UncaughtExceptionHandler previous) {
		this.previous = previous;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable t) {
		CrashHandler.reportJavaCrash(t);
		if (previous != null) {
			previous.uncaughtException(thread, t);
		}
	}
}
