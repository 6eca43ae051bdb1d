/*
 * Runs the app with RecordingNativeBridge in place of the bridge and feeds it connectivity, proxy
 * and storage broadcasts. The active network is swapped before each broadcast: none, mobile, wifi,
 * wimax, then ethernet. Wimax is recorded as wifi and ethernet as other network. The proxy system
 * properties reach the DeviceInfo tracker as host:port. Once the activity is destroyed, the same
 * broadcasts record nothing, so the receivers live only while the activity does.
 */
package com.opera.bream.network;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.drarino.mobile.AppHost;
import com.drarino.mobile.DrarinoActivity;
import com.opera.core.AnalyticsTracker;

import engine.RecordingNativeBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingNativeBridge.class)
public class NetworkMonitorTest {
	@Test
	public void connectivityAndStorageChangesReachTheEngineWhileTheMonitorsRun() {
		// Set before any broadcast, so the proxy value recorded later is localhost:3128.
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", "3128");
		ActivityController<DrarinoActivity> app = AppHost.start(new Intent(Intent.ACTION_MAIN));
		Context host = app.get().getApplicationContext();
		ConnectivityManager connectivity = host.getSystemService(ConnectivityManager.class);
		// Start-up may itself record calls; clearing here leaves only those caused by the
		// broadcasts below.
		RecordingNativeBridge.calls.clear();

		for (int type : new int[] {-1, ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_WIMAX, ConnectivityManager.TYPE_ETHERNET}) {
			shadowOf(connectivity).setActiveNetworkInfo(type < 0 ? null
					: ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
			// Only the no-network case uses CONNECTIVITY_ACTION; the other types are announced
			// with PROXY_CHANGE, and both lead to a report of whatever network is active.
			host.sendBroadcast(new Intent(type < 0 ? ConnectivityManager.CONNECTIVITY_ACTION : "android.intent.action.PROXY_CHANGE"));
			AppHost.idle(10);
		}
		host.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///sdcard")));
		// Mounting and ejecting each give one storage entry.
		host.sendBroadcast(new Intent(Intent.ACTION_MEDIA_EJECT, Uri.parse("file:///sdcard")));
		AppHost.idle(10);
		assertEquals(Arrays.asList("no network", "mobile", "wifi", "wifi", "other network", "storage", "storage"), RecordingNativeBridge.calls);
		// The tracker's values map is private, so it is read by reflection.
		Map<String, Object> store = ReflectionHelpers.getField(AnalyticsTracker.getTracker("DeviceInfo"), "values");
		assertEquals("localhost:3128", store.get("ProxyConfig"));

		app.pause().stop().destroy();
		AppHost.idle(100);
		RecordingNativeBridge.calls.clear();
		// After destroy, these broadcasts would produce no network and storage entries if any
		// receiver were still registered.
		host.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		host.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///sdcard")));
		AppHost.idle(10);
		assertEquals(Collections.emptyList(), RecordingNativeBridge.calls);
	}
}
