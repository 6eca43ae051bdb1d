/*
 * getFree subtracts the heap in use (total minus free) from the maximum; e.g. max 64 MB, total 20
 * MB and free 5 MB give 49 MB.
 */
package com.opera.common;

/**
 * Java heap figures in bytes: the most the heap may grow to, and how much of that is still free.
 */
public final class MemoryInfo {
	public static long getTotal() {
		return Runtime.getRuntime().maxMemory();
	}

	public static long getFree() {
		Runtime runtime = Runtime.getRuntime();
		return runtime.maxMemory() - (runtime.totalMemory() - runtime.freeMemory());
	}
}
