/*
 * Registers a listener for a wrapper's sensor at UI rate once posted to the main handler; it does
 * nothing if the shared sensor manager is null.
 */
package com.opera.core;

import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.opera.common.logging.LogCategory;
import com.opera.common.logging.LogLevel;

final class SensorRegisterTask implements Runnable {

    final SensorWrapper parent;
    final SensorEventListener sensorEventListener;

    SensorRegisterTask(SensorWrapper sensorWrapper, SensorEventListener sensorEventListener) {
        parent = sensorWrapper;
        this.sensorEventListener = sensorEventListener;
    }

    @Override
    public final void run() {
        if (SensorWrapper.sensorManager != null) {
            LogCategory.SENSOR.log(LogLevel.DEBUG, "Registering sensor " + parent.sensorType);
            // SensorWrapper.create posts this with the same wrapper as both parent and listener.
            SensorWrapper.sensorManager.registerListener(sensorEventListener, parent.sensor, SensorManager.SENSOR_DELAY_UI);
        }
    }
}
