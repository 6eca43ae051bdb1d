/*
 * Feeds CellStateMonitor's service-state, cell-location and signal callbacks directly and checks
 * the cell reports that RecordingAppLifecycleNatives records. Each report is one string with the
 * kind first and unknown values as -1. The recorded list is static, so it is emptied before each
 * test.
 */
package com.opera.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.telephony.CellInfo;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;

import engine.RecordingAppLifecycleNatives;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.ServiceStateBuilder;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.SignalStrengthBuilder;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingAppLifecycleNatives.class)
public class CellStateMonitorTest {
	@Before
	public void forgetEarlierReports() {
		RecordingAppLifecycleNatives.calls.clear();
	}

	@Test
	public void networkTypesBecomeTheEnginesKindsAndABadOperatorCodeStillReports() {
		// The monitor reads the network type from this static field, so the test installs the
		// shadowed manager itself.
		CellStateMonitor.telephonyManager = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
		ShadowTelephonyManager phone = shadowOf(CellStateMonitor.telephonyManager);
		// With no SIM operator, the operator code comes from the service state's numeric 31026x.
		phone.setSimOperator("");
		for (int type : new int[] {TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_EVDO_A,
				TelephonyManager.NETWORK_TYPE_HSPA, TelephonyManager.NETWORK_TYPE_LTE}) {
			phone.setNetworkType(type);
			// 31026x is not all digits, yet each report still carries 310 taken from its first
			// three characters.
			CellStateMonitor.onServiceStateChanged(ServiceStateBuilder.newBuilder().setOperatorName("Op", "O", "31026x").build());
		}
		// GPRS, EVDO_A, HSPA and LTE give kinds 1, 2, 3 and 0, in the order they were set.
		assertEquals(Arrays.asList("cell 1 Op -1 -1 -1 -1 -1 310 -1 -1", "cell 2 Op -1 -1 -1 -1 -1 310 -1 -1",
				"cell 3 Op -1 -1 -1 -1 -1 310 -1 -1", "cell 0 Op -1 -1 -1 -1 -1 310 -1 -1"), RecordingAppLifecycleNatives.calls);
	}

	@Test
	public void cdmaCellsGiveNetworkAndBaseStationAndUnknownSignalsAreDropped() {
		CdmaCellLocation cell = new CdmaCellLocation();
		// Base station 77, latitude and longitude 0, system id 1, network id 5; the report carries
		// 77 and 5 but not the system id.
		cell.setCellLocationData(77, 0, 0, 1, 5);
		CellStateMonitor.onCellLocationChanged(cell);
		// A GSM strength whose RSSI is UNAVAILABLE records nothing, so only the location report is
		// in the list.
		CellStateMonitor.onSignalStrengthChanged(SignalStrengthBuilder.newBuilder().setCellSignalStrengths(Collections.singletonList(
				CellSignalStrengthGsmBuilder.newBuilder().setRssi(CellInfo.UNAVAILABLE).build())).build());
		assertEquals(Collections.singletonList("cell 0 null -1 -1 77 5 -1 -1 -1 -1"), RecordingAppLifecycleNatives.calls);
	}
}
