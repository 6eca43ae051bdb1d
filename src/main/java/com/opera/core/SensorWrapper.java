package com.opera.core;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;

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
     * Looked up once, when the class is first used. AppHelper.getActivity() must be non-null at
     * that point.
     */
    static SensorManager sensorManager = (SensorManager) AppHelper.getActivity().getSystemService(Context.SENSOR_SERVICE);

    // Members
    int sensorType;
    /**
     * Reset to 0 by remove before the listener is unregistered.
     */
    long key;
    Sensor sensor;

    /**
     * Returns true when the key is already present, without checking its sensor type. Returns
     * false and stores nothing when there is no SensorManager or no default sensor. The entry is
     * stored before the posted registration runs on the main thread.
     */
    public static boolean create(int sensorType, long key) {

        boolean created = true;
        LogCategory.SENSOR.log(LogLevel.DEBUG, (new StringBuilder()).append("createInstance( ").append(sensorType).append(", ").append(key).append(" )").toString());
        if (sensors.get(key) == null) {
            SensorWrapper sensorwrapper = new SensorWrapper();
            sensorwrapper.sensorType = sensorType;
            sensorwrapper.key = key;
            boolean registered = false;
            if (sensorManager != null) {
                sensorwrapper.sensor = sensorManager.getDefaultSensor(sensorwrapper.sensorType);
                if (sensorwrapper.sensor != null) {
                    SensorRegisterTask sensorregistertask = new SensorRegisterTask(sensorwrapper, sensorwrapper);
                    Handler handler = MainHandler.getHandler();
                    handler.post(sensorregistertask);
                    registered = true;
                } else {
                    LogCategory.SENSOR.log(LogLevel.DEBUG, (new StringBuilder()).append("NO SENSOR: ").append(sensorwrapper.sensorType).toString());
                    registered = false;
                }
            }
            if (registered)
                sensors.put(key, sensorwrapper);
            else
                created = false;
        }
        return created;
    }

    public static boolean contains(long key) {
        return sensors.containsKey(key);
    }

    /**
     * Unregisters every listener but keeps the map, so registerAll can register them again.
     */
    public static void unregisterAll() {
        if (sensorManager != null) {
            for (Map.Entry entry : (Set<Map.Entry>) sensors.entrySet()) {
                SensorWrapper sensorwrapper = (SensorWrapper) entry.getValue();
                sensorManager.unregisterListener(sensorwrapper);
            }
        }
    }

    public static void registerAll() {
        if (sensorManager != null)
            for (Map.Entry entry : (Set<Map.Entry>) sensors.entrySet()) {
                SensorWrapper sensorwrapper = (SensorWrapper) entry.getValue();
                // The same rate SensorRegisterTask uses.
                sensorManager.registerListener(sensorwrapper, sensorwrapper.sensor, SensorManager.SENSOR_DELAY_UI);
            }
    }

    /**
     * Removing an absent key does nothing.
     */
    public static void remove(long key) {
        SensorWrapper sensorwrapper = (SensorWrapper) sensors.get(key);
        if (sensorwrapper != null) {
            sensorwrapper.key = 0L;
            if (sensorManager != null)
                sensorManager.unregisterListener(sensorwrapper, sensorwrapper.sensor);
        }
        sensors.remove(key);
    }

    private SensorWrapper() {
    }

    /**
     * With no activity the listener unregisters itself but stays in the map. Otherwise the change
     * is handed to the main thread.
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
            SensorAccuracyTask accuracytask = new SensorAccuracyTask(this, sensor, accuracy);
            Handler handler = MainHandler.getHandler();
            handler.post(accuracytask);
            return;
        }
    }

    @Override
    public final void onSensorChanged(SensorEvent sensorevent) {
        Activity activity = AppHelper.getActivity();
        if (activity == null) {
            if (sensorManager != null) {
                sensorManager.unregisterListener(this);
            }
            return;
        }
        SensorChangedTask sensorchangedtask = new SensorChangedTask(this, sensorevent);
        Handler handler = MainHandler.getHandler();
        handler.post(sensorchangedtask);
        // Accuracy below SENSOR_STATUS_ACCURACY_MEDIUM (unreliable or low) is also reported. Both
        // tasks run on the main thread, value first.
        if (sensorevent.accuracy < SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM) {
            onAccuracyChanged(sensorevent.sensor, sensorevent.accuracy);
        }
    }
}
