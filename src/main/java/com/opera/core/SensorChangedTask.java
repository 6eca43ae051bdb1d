/*
 * Snapshots the values and the timestamp in the constructor. At run time it forwards them with the
 * wrapper's current key and sensor type.
 */
package com.opera.core;

import android.hardware.SensorEvent;

import com.opera.core.bridge.AppLifecycleNatives;

/**
 * Hands one sensor reading to the engine on the main thread. The values are copied, because the
 * framework may reuse the event. Nothing is sent once SensorWrapper.remove has zeroed the key.
 */
final class SensorChangedTask implements Runnable {
	private final SensorWrapper wrapper;
	private final float[] values;
	private final long timestamp;

	SensorChangedTask(SensorWrapper wrapper, SensorEvent event) {
		this.wrapper = wrapper;
		values = event.values.clone();
		timestamp = event.timestamp;
	}

	@Override
	public final void run() {
		// A zero key means the wrapper has been removed; the snapshot is then dropped without
		// reaching the engine.
		if (wrapper.key != 0L) {
			AppLifecycleNatives.sensorChanged(wrapper.key, wrapper.sensorType, values, timestamp);
		}
	}
}
