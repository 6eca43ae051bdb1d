/*
 * Checks that SensorWrapper passes sensor readings and accuracy changes to the engine only while
 * their key is registered; the RecordingAppLifecycleNatives shadow records what arrives. The test
 * gives the shadow sensor manager one accelerometer and creates wrappers under keys. It then
 * pushes events through the shadow's listeners and compares the recorded calls. Removing the key
 * must drop the listener and keep back any event still pending.
 */
package com.opera.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.drarino.mobile.AppHost;

import engine.RecordingAppLifecycleNatives;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingAppLifecycleNatives.class)
public class SensorWrapperTest {
	@Test
	public void sensorChangesReachTheEngineWhileTheKeyIsRegistered() {
		SensorManager manager = AppHost.start(new Intent(Intent.ACTION_MAIN)).get().getSystemService(SensorManager.class);
		ShadowSensorManager host = shadowOf(manager);
		Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		host.addSensor(sensor);

		// The manager only has an accelerometer, so asking for a gyroscope fails and key 8 is
		// never stored.
		assertFalse(SensorWrapper.create(Sensor.TYPE_GYROSCOPE, 8));
		assertFalse(SensorWrapper.contains(8));
		assertTrue(SensorWrapper.create(Sensor.TYPE_ACCELEROMETER, 7));
		assertTrue(SensorWrapper.contains(7));
		AppHost.idle(10);

		// The expected list has no accuracy line for this high-accuracy event. It has one with 2
		// after the direct onAccuracyChanged call with MEDIUM, and one with 0 after the second,
		// unreliable event.
		host.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor)
				.setValues(new float[] {1, 2, 3}).setTimestamp(99).setAccuracy(SensorManager.SENSOR_STATUS_ACCURACY_HIGH).build());
		for (SensorEventListener listener : host.getListeners()) {
			listener.onAccuracyChanged(sensor, SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM);
		}
		host.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor)
				.setValues(new float[] {4}).setTimestamp(100).setAccuracy(SensorManager.SENSOR_STATUS_UNRELIABLE).build());
		AppHost.idle(10);
		assertEquals(Arrays.asList("sensor 7 1 [1.0, 2.0, 3.0] 99", "accuracy 7 1 2", "sensor 7 1 [4.0] 100", "accuracy 7 1 0"),
				RecordingAppLifecycleNatives.calls);

		// Clearing here means the last assertion sees only what arrives from now on; the event
		// sent just before remove(7) must not reach the engine once the key is gone.
		RecordingAppLifecycleNatives.calls.clear();
		host.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor)
				.setValues(new float[] {5}).setTimestamp(101).setAccuracy(SensorManager.SENSOR_STATUS_ACCURACY_HIGH).build());
		SensorWrapper.remove(7);
		AppHost.idle(10);
		assertFalse(SensorWrapper.contains(7));
		// Removing the key also unregisters the wrapper's listener from the manager.
		assertEquals(Collections.emptyList(), host.getListeners());
		assertEquals(Collections.emptyList(), RecordingAppLifecycleNatives.calls);
	}
}
