/*
 * Derives a stable name-based UUID for the device from the first non-null of several platform
 * identifiers, and keeps it in a lazily created singleton. generateId must run, with an activity
 * available from AppHelper, before getDeviceId returns anything but null.
 */
package com.opera.common;

import android.content.ContentResolver;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

public final class DeviceIdentity
{
    private static DeviceIdentity instance;

    private UUID deviceId;

    public static DeviceIdentity getInstance()
    {
        if (instance == null)
            instance = new DeviceIdentity();
        return instance;
    }

    public final void generateId()
    {
        final ContentResolver contentResolver = AppHelper.getActivity().getContentResolver();

        // Use ANDROID_ID, then the Wi-Fi MAC address, then the build fingerprint.
        String androidId = Settings.Secure.getString(contentResolver,
                Settings.Secure.ANDROID_ID);

        if (androidId == null)
        {
            WifiManager wifiManager = (WifiManager) AppHelper.getActivity().getSystemService(
                    Context.WIFI_SERVICE);
            // Reached only when ANDROID_ID is null; the MAC address read here may itself be null,
            // which falls through to the build fingerprint.
            if (wifiManager != null)
                androidId = wifiManager.getConnectionInfo().getMacAddress();
        }

        if (androidId == null)
            androidId = Build.FINGERPRINT;

        if (androidId == null)
            androidId = "231a652e-ba47-488b-a6e4-f6c6543b08c8";

        try
        {
            // nameUUIDFromBytes builds an MD5-based UUID, so the same identifier string always
            // yields the same UUID on every run.
            deviceId = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
        }
        catch (UnsupportedEncodingException e)
        {
            // UTF-8 is always supported.
        }
    }

    public final UUID getDeviceId()
    {
        return deviceId;
    }
}
