/*
 * Starts the app on a 400 by 700 dp xhdpi screen. It checks that the two DeviceInfo classes and
 * DeviceNatives read device facts from Android: screen and density, locale, time zone, SIM codes,
 * network and storage state, Android id, UUID parts, MIME types and font lookup. Shadows are
 * changed between asserts, so each getter must read the system on every call for these to pass.
 */
package com.opera.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.webkit.MimeTypeMap;

import com.drarino.mobile.AppHost;
import com.drarino.mobile.DrarinoActivity;
import com.opera.core.bridge.DeviceNatives;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h700dp-xhdpi")
public class DeviceInfoTest {
	@Test
	public void deviceFactsComeFromTheHost() throws Exception {
		// The Android id is stored before the app starts.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
		DrarinoActivity activity = AppHost.start(new Intent(Intent.ACTION_MAIN)).get();
		// Locale and time zone are changed after start; the getters give "fr-ca", lowercase and
		// hyphenated, and "ca".
		Locale.setDefault(new Locale("fr", "CA"));
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
		TelephonyManager phone = activity.getSystemService(TelephonyManager.class);
		// "310260" splits into MCC 310, its first three digits, and MNC 260.
		shadowOf(phone).setSimOperator("310260");
		ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
		// With mobile info null and Wi-Fi disconnected and unavailable, no network counts as
		// available. Marking Wi-Fi available, still disconnected, makes it true, so availability
		// rather than connection is what is read.
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
		shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("mp4", "video/mp4");

		assertEquals(800, DeviceInfo.getScreenWidth());
		assertEquals(1400, DeviceInfo.getScreenHeight());
		assertEquals(200, DeviceInfo.getDensityPercent());
		assertEquals(320, com.opera.common.logging.DeviceInfo.getDisplayDpi());
		assertEquals(200, com.opera.common.logging.DeviceInfo.getDisplayDpiSmall());
		assertEquals("fr-ca", DeviceInfo.getLanguageCode());
		assertEquals("ca", DeviceInfo.getCountryCode());
		assertEquals("Asia/Kolkata", DeviceInfo.getTimeZoneId());
		// Asia/Kolkata is UTC+5:30, and 5.5 × 3600000 ms is 19800000.
		assertEquals(19800000, com.opera.common.logging.DeviceInfo.getTimezoneOffset());

		shadowOf(phone).setSimState(TelephonyManager.SIM_STATE_ABSENT);
		// An absent SIM gives MCC 0 even though an operator is set.
		assertEquals(0, DeviceInfo.getSimMcc());
		shadowOf(phone).setSimState(TelephonyManager.SIM_STATE_READY);
		assertEquals(310, DeviceInfo.getSimMcc());
		assertEquals(260, DeviceInfo.getSimMnc());

		assertFalse(DeviceInfo.isNetworkAvailable());
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		assertTrue(DeviceInfo.isNetworkAvailable());
		// isOnline reads only the active network: null gives false, and a connected one gives
		// true.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		assertFalse(com.opera.common.logging.DeviceInfo.isOnline());
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertTrue(com.opera.common.logging.DeviceInfo.isOnline());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertFalse(com.opera.common.logging.DeviceInfo.isExternalStorageMounted());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertTrue(com.opera.common.logging.DeviceInfo.isExternalStorageMounted());

		assertEquals("a1b2c3", DeviceNatives.getAndroidId());
		// The expected parts are the name-based UUID of the id's UTF-8 bytes, least significant
		// half first.
		UUID id = UUID.nameUUIDFromBytes("a1b2c3".getBytes("utf8"));
		assertArrayEquals(new long[] {id.getLeastSignificantBits(), id.getMostSignificantBits()}, DeviceInfo.getUuidParts());
		assertEquals("video/mp4", DeviceNatives.getFileTypeName("clip.mp4"));
		// A null file name gives null instead of a type.
		assertNull(DeviceNatives.getFileTypeName(null));
		// Fonts are looked up in the directory named by the drarino.font.dir system property, and
		// a missing file gives null.
		assertEquals(new File(System.getProperty("drarino.font.dir"), "DroidSans.ttf").getAbsolutePath(), DeviceNatives.findFileByName("DroidSans.ttf"));
		assertNull(DeviceNatives.findFileByName("Missing.ttf"));
	}
}
