package com.opera.core.bridge;

import com.opera.core.CellStateMonitor;
import com.opera.core.GpsLocationListener;
import com.opera.core.WifiScanner;

public class AppLifecycleNatives {
   public static native void a(boolean isTablet, boolean xLargeScreen, boolean largeScreen, boolean smallScreen, double density, double screenWidth, double screenHeight, float rotation, float fontScale, float screenOrientation);

   public static native void a(int connectionType, String connectionTypeStr, int signalStrength, int bytesSentPerSec, long dataSent, int bytesReceivedPerSec, int downloadRate, int uploadRate, int packetsIn, int packetsOut);

   public static native void a(String enabledState);

   public static void startWifiScanner() {
      WifiScanner.start();
   }

   public static void stopWifiScanner() {
      WifiScanner.stop();
   }

   public static void requestWifiScan() {
      WifiScanner.requestScan();
   }

   public static void startCellMonitor() {
      CellStateMonitor.start();
   }

   public static void stopCellMonitor() {
      CellStateMonitor.stop();
   }

   public static void startGpsListener() {
      GpsLocationListener.start();
   }

   public static void stopGpsListener() {
      GpsLocationListener.stop();
   }
}
