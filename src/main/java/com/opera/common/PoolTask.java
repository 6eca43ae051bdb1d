package com.opera.common;

/**
 * A unit of work for TaskExecutor's pool.
 */
public interface PoolTask extends Runnable {
}
