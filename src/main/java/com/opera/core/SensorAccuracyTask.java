/*
 * Captures the sensor and the accuracy when posted; the sensor type is read only when the task
 * runs.
 */
package com.opera.core;

import android.hardware.Sensor;

import com.opera.core.bridge.AppLifecycleNatives;

/**
 * Hands a sensor accuracy change to the engine on the main thread, unless the wrapper was removed.
 */
final class SensorAccuracyTask implements Runnable {
	private final SensorWrapper wrapper;
	private final Sensor sensor;
	private final int accuracy;

	SensorAccuracyTask(SensorWrapper wrapper, Sensor sensor, int accuracy) {
		this.wrapper = wrapper;
		this.sensor = sensor;
		this.accuracy = accuracy;
	}

	@Override
	public final void run() {
		// The key is read at run time rather than stored, so a removal between posting and running
		// drops the call.
		if (wrapper.key != 0L) {
			AppLifecycleNatives.sensorAccuracyChanged(wrapper.key, sensor.getType(), accuracy);
		}
	}
}
