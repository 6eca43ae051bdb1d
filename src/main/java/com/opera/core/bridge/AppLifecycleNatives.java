package com.opera.core.bridge;

import com.opera.core.CellStateMonitor;
import com.opera.core.GpsLocationListener;
import com.opera.core.WifiScanner;

public class AppLifecycleNatives {
   public static native void a(boolean isTablet, boolean xLargeScreen, boolean largeScreen, boolean smallScreen, double density, double screenWidth, double screenHeight, float rotation, float fontScale, float screenOrientation);

   public static native void a(int connectionType, String connectionTypeStr, int signalStrength, int bytesSentPerSec, long dataSent, int bytesReceivedPerSec, int downloadRate, int uploadRate, int packetsIn, int packetsOut);

   public static native void a(String enabledState);

   // Sensor readings and accuracy changes for the SensorWrapper registered under key
   public static native void sensorChanged(long key, int sensorType, float[] values, long timestamp);

   public static native void sensorAccuracyChanged(long key, int sensorType, int accuracy);

   public static void startWifiScanner() {
      WifiScanner.register();
   }

   public static void stopWifiScanner() {
      WifiScanner.release();
   }

   public static void requestWifiScan() {
      WifiScanner.startScan();
   }

   public static void startCellMonitor() {
      CellStateMonitor.startUpdates();
   }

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
