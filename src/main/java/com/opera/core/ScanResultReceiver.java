/*
 * On a scan-results broadcast, reads the Wi-Fi scan results and hands them to
 * AppLifecycleNatives.a as one string; a null or empty list sends nothing.
 */
package com.opera.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.opera.core.bridge.AppLifecycleNatives;

import java.util.List;

final class ScanResultReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        List<ScanResult> scanResultList = wifiManager.getScanResults();
        if ((scanResultList != null) && (!scanResultList.isEmpty())) {
            String results = new String();
            for (ScanResult result : scanResultList) {
                // Each result adds four pipe-terminated fields; a BSSID aa:bb:cc:dd:ee:ff with
                // SSID net, 2412 and -60 adds AA-BB-CC-DD-EE-FF|net|2412|-60|.
                results = results.concat(String.format("%s|%s|%d|%d|",
                                                       result.BSSID.toUpperCase().replace(':', '-'),
                                                       result.SSID,
                                                       result.frequency,
                                                       result.level));
            }
            AppLifecycleNatives.a(results);
        }
    }
}
