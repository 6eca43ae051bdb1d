/*
 * Keeps one listener per caller-supplied key in a shared static map, registering each with the
 * system sensor manager on the main thread. Callers add with create, test with contains and detach
 * with remove, while unregisterAll and registerAll pause and resume every stored listener without
 * touching the map. Sensor and accuracy callbacks are posted to the main handler as tasks. When no
 * activity exists, the listener unregisters itself instead.
 */
package com.opera.core;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.opera.common.AppHelper;
import com.opera.common.logging.LogCategory;
import com.opera.common.logging.LogLevel;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 Listens to one sensor and forwards its events on the main thread.
 Instances are stored in a map by key.
 */
public final class SensorWrapper implements SensorEventListener {

    // Statics
    private static HashMap sensors = new HashMap();
    /**
     * Obtained once at class load from the current activity; each use in these classes checks it
     * for null first.
     */
    static SensorManager sensorManager = (SensorManager) AppHelper.getActivity().getSystemService(Context.SENSOR_SERVICE);

    // Members
    int sensorType;
    /**
     * Map key of this wrapper; remove resets it to 0.
     */
    long key;
    Sensor sensor;

    public static boolean create(int sensorType, long key) {

        boolean created = true;
        LogCategory.SENSOR.log(LogLevel.DEBUG, "createInstance( " + sensorType + ", " + key + " )");
        // An existing key returns true without replacing the stored wrapper, even if sensorType
        // differs.
        if (sensors.get(key) == null) {
            SensorWrapper wrapper = new SensorWrapper();
            wrapper.sensorType = sensorType;
            wrapper.key = key;
            boolean registered = false;
            // With a null sensor manager or no default sensor, registered stays false, so create
            // returns false and stores nothing.
            if (sensorManager != null) {
                wrapper.sensor = sensorManager.getDefaultSensor(wrapper.sensorType);
                if (wrapper.sensor != null) {
                    // Registration is only posted here, yet the wrapper enters the map right away,
                    // before the posted task has run.
                    MainHandler.getHandler().post(new SensorRegisterTask(wrapper, wrapper));
                    registered = true;
                } else {
                    LogCategory.SENSOR.log(LogLevel.DEBUG, "NO SENSOR: " + wrapper.sensorType);
                    registered = false;
                }
            }
            if (registered)
                sensors.put(key, wrapper);
            else
                created = false;
        }
        return created;
    }

    public static boolean contains(long key) {
        return sensors.containsKey(key);
    }

    /**
     * Unregisters each stored listener but keeps the map, so registerAll can attach them again.
     */
    public static void unregisterAll() {
        if (sensorManager != null) {
            for (Map.Entry entry : (Set<Map.Entry>) sensors.entrySet()) {
                SensorWrapper wrapper = (SensorWrapper) entry.getValue();
                sensorManager.unregisterListener(wrapper);
            }
        }
    }

    public static void registerAll() {
        if (sensorManager != null)
            for (Map.Entry entry : (Set<Map.Entry>) sensors.entrySet()) {
                SensorWrapper wrapper = (SensorWrapper) entry.getValue();
                // The same rate SensorRegisterTask uses.
                sensorManager.registerListener(wrapper, wrapper.sensor, SensorManager.SENSOR_DELAY_UI);
            }
    }

    /**
     * Unregisters the wrapper from its sensor and drops the key; an unknown key only leads to the
     * map removal.
     */
    public static void remove(long key) {
        SensorWrapper wrapper = (SensorWrapper) sensors.get(key);
        if (wrapper != null) {
            wrapper.key = 0L;
            if (sensorManager != null)
                sensorManager.unregisterListener(wrapper, wrapper.sensor);
        }
        sensors.remove(key);
    }

    /**
     * Private so instances come only from create.
     */
    private SensorWrapper() {
    }

    /**
     * With no current activity the listener detaches from all sensors instead of posting an
     * accuracy task.
     */
    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
        Activity activity = AppHelper.getActivity();
        if (activity == null) {
            if (sensorManager != null) {
                sensorManager.unregisterListener(this);
            }

            return;
        } else {
            MainHandler.getHandler().post(new SensorAccuracyTask(this, sensor, accuracy));
            return;
        }
    }

    @Override
    public final void onSensorChanged(SensorEvent event) {
        Activity activity = AppHelper.getActivity();
        if (activity == null) {
            if (sensorManager != null) {
                sensorManager.unregisterListener(this);
            }
            return;
        }
        MainHandler.getHandler().post(new SensorChangedTask(this, event));
        // Readings below medium accuracy also take the accuracy path, so LOW or UNRELIABLE posts a
        // SensorAccuracyTask after the SensorChangedTask.
        if (event.accuracy < SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM) {
            onAccuracyChanged(event.sensor, event.accuracy);
        }
    }
}
