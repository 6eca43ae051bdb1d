/*
 * Gives native code static hooks to start and stop three device monitors (wifi scanning,
 * cell-state updates and GPS updates), each a one-line delegation to the matching static method on
 * WifiScanner, CellStateMonitor or GpsLocationListener. It also declares native methods whose
 * parameter lists carry location fixes, cell details, scan results and sensor readings. No state
 * is kept in Java here.
 */
package com.opera.core.bridge;

import com.opera.core.CellStateMonitor;
import com.opera.core.GpsLocationListener;
import com.opera.core.WifiScanner;

public class AppLifecycleNatives {
   public static native void a(boolean hasAltitude, boolean hasBearing, boolean hasSpeed, boolean hasAccuracy, double latitude, double longitude, double altitude, float accuracy, float bearing, float speed);

   public static native void a(int networkType, String operatorName, int simMnc, int simMcc, long cellId, int areaCode, int networkMnc, int networkMcc, int signalStrength, int signalQuality);

   public static native void a(String scanResults);

   // Sensor readings and accuracy changes for the SensorWrapper registered under key
   public static native void sensorChanged(long key, int sensorType, float[] values, long timestamp);

   public static native void sensorAccuracyChanged(long key, int sensorType, int accuracy);

   public static void startWifiScanner() {
      WifiScanner.register();
   }

   public static void stopWifiScanner() {
      WifiScanner.release();
   }

   /**
    * Triggers one scan through WifiScanner.startScan. It does not register the scanner itself;
    * startWifiScanner does that.
    */
   public static void requestWifiScan() {
      WifiScanner.startScan();
   }

   public static void startCellMonitor() {
      CellStateMonitor.startUpdates();
   }

   /**
    * Pairs with startCellMonitor, but stopping goes through CellStateMonitor.shutdown rather than
    * a stop-updates call.
    */
   public static void stopCellMonitor() {
      CellStateMonitor.shutdown();
   }

   public static void startGpsListener() {
      GpsLocationListener.startUpdates();
   }

   public static void stopGpsListener() {
      GpsLocationListener.shutdown();
   }
}
