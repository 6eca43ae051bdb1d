/*
 * Registers a scan-results receiver on the current activity and ties it to lifecycle start and
 * stop through one lazily created instance. register builds a fresh filter and ScanResultReceiver,
 * and unregister drops them; the registered flag makes repeated calls to either a no-op. release
 * also detaches the instance from LifecycleComponent, so a later register creates a new one.
 * startScan asks the Wi-Fi manager for a scan, whose results reach the receiver only while it is
 * registered.
 */
package com.opera.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;

import com.opera.common.AppHelper;

public final class WifiScanner extends LifecycleComponent {

    private static boolean registered = false;

    private static WifiScanner instance = null;

    private static IntentFilter scanFilter = null;
    private static BroadcastReceiver scanReceiver = null;

    private WifiScanner() {
        // Creating the instance adds it to LifecycleComponent, which is why register creates it
        // before registering the receiver.
        LifecycleComponent.register(this);
    }

    @Override
    public final void onStart() {
        WifiScanner.register();
    }

    @Override
    public final void onStop() {
        WifiScanner.unregister();
    }

    public static synchronized void register() {
        if (!registered) {
            if (instance == null) {
                instance = new WifiScanner();
            }
            scanFilter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
            scanReceiver = new ScanResultReceiver();
            if (scanFilter != null) {
                AppHelper.getActivity().registerReceiver(scanReceiver, scanFilter);
                registered = true;
            }
        }
    }

    private static synchronized void unregister() {
        if (registered && (scanFilter != null) && (scanReceiver != null)) {
            AppHelper.getActivity().unregisterReceiver(scanReceiver);
            scanFilter = null;
            scanReceiver = null;
            registered = false;
        }
    }
    
    public static synchronized void release() {
        unregister();
        if (instance != null) {
            LifecycleComponent.unregister(instance);
            instance = null;
        }
    }

    public static void startScan() {
        WifiManager wifiManager = (WifiManager) AppHelper.getActivity()
                                                         .getSystemService(Context.WIFI_SERVICE);
        wifiManager.startScan();
    }
}
