/*
 * Checks that location fixes, cell data and WiFi scan results reach the engine, as the
 * RecordingAppLifecycleNatives shadow records them. They must arrive after the start calls, pause
 * while the activity is stopped and come back on restart. After the stop calls even a restart
 * brings nothing. hostReports drives one round of host input and returns the recorded calls, so
 * each phase clears the record first and compares one round with the same list.
 */
package com.opera.core.bridge;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.drarino.mobile.AppHost;
import com.drarino.mobile.DrarinoActivity;

import engine.RecordingAppLifecycleNatives;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.ServiceStateBuilder;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.SignalStrengthBuilder;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingAppLifecycleNatives.class)
public class AppLifecycleNativesTest {
	/**
	 * Kept in fields so hostReports can reach the services fetched from the running activity.
	 */
	private LocationManager location;
	private TelephonyManager phone;
	private WifiManager wifi;

	@Test
	public void locationCellAndWifiReachTheEngineFromStartToStopWhileTheActivityRuns() {
		ActivityController<DrarinoActivity> app = AppHost.start(new Intent(Intent.ACTION_MAIN));
		location = app.get().getSystemService(LocationManager.class);
		phone = app.get().getSystemService(TelephonyManager.class);
		wifi = app.get().getSystemService(WifiManager.class);
		// The first expected cell line carries 310 and 260 from this SIM operator, not the service
		// state's "23415".
		shadowOf(phone).setSimOperator("310260");
		shadowOf(phone).setNetworkType(TelephonyManager.NETWORK_TYPE_EDGE);
		// The expected WiFi line gives this BSSID upper-case with dashes, then SSID, frequency and
		// level, each followed by '|'.
		shadowOf(wifi).setScanResults(Arrays.asList(ShadowScanResult.newInstance("home", "aa:bb:cc:dd:ee:ff", "", -60, 2412)));

		AppLifecycleNatives.startGpsListener();
		AppLifecycleNatives.startCellMonitor();
		AppLifecycleNatives.startWifiScanner();
		AppHost.idle(100);
		// Drops what the start calls themselves reported, so every comparison covers one round of
		// hostReports only.
		RecordingAppLifecycleNatives.calls.clear();

		// The three cell lines follow the host's order: service state with operator name "Op",
		// signal with rssi -83, then cell location with 4711 and 42.
		List<String> reported = Arrays.asList(
				"location false false false true 59.9 10.75 0.0 5.0 0.0 0.0",
				"cell 1 Op 260 310 -1 -1 15 234 -1 -1",
				"cell 0 null -1 -1 -1 -1 -1 -1 -83 -1",
				"cell 0 null -1 -1 4711 42 -1 -1 -1 -1",
				"wifi AA-BB-CC-DD-EE-FF|home|2412|-60|");
		assertEquals(reported, hostReports());

		// While stopped, a full round of host input must reach the engine not at all.
		app.pause().stop();
		AppHost.idle(100);
		RecordingAppLifecycleNatives.calls.clear();
		assertEquals(Collections.emptyList(), hostReports());

		// Restarting resumes all three without new start calls and gives the same lines.
		app.restart().resume();
		AppHost.idle(100);
		RecordingAppLifecycleNatives.calls.clear();
		assertEquals(reported, hostReports());

		// After the stop calls, a stop and restart cycle must not bring the listeners back.
		AppLifecycleNatives.stopGpsListener();
		AppLifecycleNatives.stopCellMonitor();
		AppLifecycleNatives.stopWifiScanner();
		app.pause().stop();
		app.restart().resume();
		AppHost.idle(100);
		RecordingAppLifecycleNatives.calls.clear();
		assertEquals(Collections.emptyList(), hostReports());
	}

	/** The host gets a fix, service state, signal, cell location and scan results in turn. */
	private List<String> hostReports() {
		// Latitude, longitude and accuracy 5.0 reappear in the expected location line.
		Location fix = new Location("gps");
		fix.setLatitude(59.9);
		fix.setLongitude(10.75);
		fix.setAccuracy(5);
		shadowOf(location).simulateLocation(fix);
		AppHost.idle(10);
		shadowOf(phone).setServiceState(ServiceStateBuilder.newBuilder().setOperatorName("Op", "O", "23415").build());
		shadowOf(phone).setSignalStrength(SignalStrengthBuilder.newBuilder().setCellSignalStrengths(
				Collections.singletonList(CellSignalStrengthGsmBuilder.newBuilder().setRssi(-83).build())).build());
		GsmCellLocation cell = new GsmCellLocation();
		cell.setLacAndCid(42, 4711);
		shadowOf(phone).setCellLocation(cell);
		// Asks for a scan so the result list set at the start is reported in this round.
		AppLifecycleNatives.requestWifiScan();
		AppHost.idle(100);
		return RecordingAppLifecycleNatives.calls;
	}
}
