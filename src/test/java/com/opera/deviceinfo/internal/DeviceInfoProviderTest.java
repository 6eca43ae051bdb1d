/*
 * Fakes the telephony, Wi-Fi and connectivity services and stores a user id with its checksum,
 * then starts the app. It checks DeviceInfoProvider.getInfo for each named info type and for
 * ALL_INFO, a comma-joined summary with its own key names.
 */
package com.opera.deviceinfo.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.drarino.mobile.AppHost;

import java.net.InetAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoProviderTest {
	@Test
	public void engineGetsEachDeviceInfoTypeAndAllInfo() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// IMEI and IMSI come back exactly as set.
		shadowOf(telephony).setDeviceId("356938035643809");
		shadowOf(telephony).setSubscriberId("460001234567890");
		GsmCellLocation cell = new GsmCellLocation();
		// LAC 4660 and cell id 30001 are read back from this GSM cell location.
		cell.setLacAndCid(4660, 30001);
		shadowOf(telephony).setCellLocation(cell);
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setMacAddress("00:11:22:33:44:55");
		// IP comes from the Wi-Fi connection info, in dotted form.
		shadowOf(wifi).setInetAddress(InetAddress.getByName("192.168.1.23"));
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
		NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		// CONNECTION_TYPE reports the active network's type name, set here by reflection to
		// "WIFI".
		ReflectionHelpers.setField(network, "mTypeName", "WIFI");
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);
		// A user id stored earlier with its checksum is kept.
		app.getSharedPreferences(app.getPackageName() + "_preferences", Context.MODE_PRIVATE).edit()
				.putString("id", "abc").putString("checkSum", "34757373").commit();
		// The stored id and checksum are written before start, so they are in place when the
		// provider reads them.
		AppHost.start(new Intent(Intent.ACTION_MAIN));

		// An unknown type name gives an empty string rather than null or an error.
		String[][] expected = { { "CID", "drarino" }, { "CAMPAIGN", "default" }, { "UID", "abc" }, { "PLATFORM", "Android_15" },
				{ "KEYBOARD_TYPE", "KEYBOARD_NOKEYS" }, { "DEVICE_MODEL", "robolectric" }, { "IMEI", "356938035643809" },
				{ "IMSI", "460001234567890" }, { "CONNECTION_TYPE", "WIFI" }, { "IP", "192.168.1.23" },
				{ "MAC", "00:11:22:33:44:55" }, { "CELLID", "30001" }, { "LAC", "4660" }, { "SCREEN_WIDTH", "320" },
				{ "SCREEN_HEIGHT", "470" }, { "SCREEN_ROTATION", "portrait" }, { "BROWSER_CPU_ARCH", "armv5" }, { "NO_SUCH_TYPE", "" } };
		for (String[] each : expected) {
			// The type name is the assert message, so a failure names the field.
			assertEquals(each[0], each[1], DeviceInfoProvider.getInfo(each[0]));
		}
		String all = DeviceInfoProvider.getInfo("ALL_INFO");
		// Summary keys differ from type names ("getIMSI", "conType", a space before "Platform")
		// and are matched as written; the CPU value is not checked.
		assertTrue(all, all.startsWith("CID:drarino,CAMPAIGN:default,UID:abc, Platform:Android_15,Model:robolectric,IMEI:356938035643809,"
				+ "getIMSI:460001234567890,conType:WIFI,IP:192.168.1.23,MAC:00:11:22:33:44:55,CellID:30001,LAC:4660,CPU:"));
		// The summary ends with the width and "Heidht", spelled as the code spells it.
		assertTrue(all, all.endsWith(",Width:320,Heidht:470"));
	}
}
