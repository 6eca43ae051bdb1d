/*
 * Collects mobile network data (operator codes, network type, cell and area identifiers and GSM
 * signal strength) and passes each update to the native side through AppLifecycleNatives. Each
 * callback fills a fresh CellInfo with only the fields it knows and reports it at once, so a
 * single report carries partial data. startUpdates creates the one lifecycle-registered instance
 * and subscribes to telephony events. The component's onStop and onStart turn updates off and on,
 * and shutdown also unregisters it. Subscription changes are posted to the main handler rather
 * than made on the calling thread.
 */
package com.opera.core;

import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.opera.common.AppHelper;
import com.opera.common.logging.LogCategory;
import com.opera.common.logging.LogLevel;
import com.opera.core.bridge.AppLifecycleNatives;

public final class CellStateMonitor extends LifecycleComponent
{
    private static boolean started = false;
    private static CellStateMonitor instance = null;
    /**
     * Looked up on the first startUpdates; while it is null, started stays false, so the next
     * startUpdates tries again.
     */
    static TelephonyManager telephonyManager = null;
    static PhoneStateListener listener = null;

    /**
     * Hands every CellInfo field to the native side in one call, with the network type sent as its
     * enum ordinal.
     */
    private static void reportCellInfo(CellInfo cellInfo)
    {
        AppLifecycleNatives.a(cellInfo.networkType.ordinal(), cellInfo.operatorName, cellInfo.simMnc, cellInfo.simMcc, cellInfo.cellId, cellInfo.areaCode, cellInfo.networkMnc, cellInfo.networkMcc, cellInfo.signalStrength, cellInfo.signalQuality);
    }

    private CellStateMonitor()
    {
        LifecycleComponent.register(this);
    }

    @Override
    public final void onStart()
    {
        startUpdates();
    }

    @Override
    public final void onStop()
    {
        stopUpdates();
    }

    public static synchronized void startUpdates()
    {
        if(!started)
        {
            if(instance == null)
                instance = new CellStateMonitor();
            if(telephonyManager == null)
                telephonyManager = (TelephonyManager)AppHelper.getActivity().getSystemService("phone");
            if(telephonyManager != null)
            {
                // Listen for service state, cell location and signal strengths
                postListen(PhoneStateListener.LISTEN_SERVICE_STATE | PhoneStateListener.LISTEN_CELL_LOCATION | PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
                started = true;
            }
        }
    }

    /**
     * started is cleared even when there is no manager, so a later startUpdates subscribes afresh.
     */
    private static synchronized void stopUpdates()
    {
        if(started && telephonyManager != null)
            postListen(PhoneStateListener.LISTEN_NONE);
        started = false;
    }

    public static synchronized void shutdown()
    {
        stopUpdates();
        if(instance != null)
        {
            LifecycleComponent.unregister(instance);
            instance = null;
        }
    }

    /**
     * The event mask travels in a ListenerToggle posted to the main handler; this method does not
     * wait for that task to run.
     */
    private static void postListen(int events)
    {
        MainHandler.getHandler().post(new ListenerToggle(events));
    }

    public static void onSignalStrengthChanged(SignalStrength signalStrength)
    {
        if(signalStrength.isGsm())
        {
            int asu = signalStrength.getGsmSignalStrength();
            // Android uses 99 for an unknown GSM signal strength, so such readings are dropped;
            // non-GSM readings are never reported.
            if(asu != 99)
            {
                // For example, an ASU of 20 gives 20 * 2 - 113 = -73 dBm; only the strength field
                // is set on this CellInfo.
                CellInfo cellInfo = new CellInfo();
                // ASU to dBm
                cellInfo.signalStrength = asu * 2 - 113;
                reportCellInfo(cellInfo);
            }
        }
    }

    public static void onServiceStateChanged(ServiceState serviceState)
    {
        CellInfo cellInfo = new CellInfo();
        try
        {
            String networkOperator = serviceState.getOperatorNumeric();
            // The numeric operator string is the three-digit MCC followed by the MNC, so "310260"
            // yields MCC 310 and MNC 260; a null or empty string leaves both fields unset.
            if(networkOperator != null && !networkOperator.equals(""))
            {
                cellInfo.networkMcc = Integer.parseInt(networkOperator.substring(0, 3));
                cellInfo.networkMnc = Integer.parseInt(networkOperator.substring(3));
            }
            // SIM codes use the same MCC/MNC split of the SIM operator string; if a parse fails,
            // the fields already parsed keep their values and the report is still sent.
            if(telephonyManager != null)
            {
                String simOperator = telephonyManager.getSimOperator();
                if(simOperator != null && !simOperator.equals(""))
                {
                    cellInfo.simMcc = Integer.parseInt(simOperator.substring(0, 3));
                    cellInfo.simMnc = Integer.parseInt(simOperator.substring(3));
                }
            }
        }
        catch(NumberFormatException e)
        {
            LogCategory.GEOLOCATION.log(LogLevel.DEBUG, e.toString());
        }
        NetworkType networkType = NetworkType.UNKNOWN;
        // Only the listed radio types map to a family; any other type, or a missing manager, is
        // reported as UNKNOWN.
        if(telephonyManager != null)
            switch(telephonyManager.getNetworkType())
            {
            default:
                break;

            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
                networkType = NetworkType.GSM;
                break;

            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                networkType = NetworkType.CDMA;
                break;

            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
                networkType = NetworkType.WCDMA;
                break;
            }
        cellInfo.networkType = networkType;
        cellInfo.operatorName = serviceState.getOperatorAlphaLong();
        reportCellInfo(cellInfo);
    }

    public static void onCellLocationChanged(CellLocation cellLocation)
    {
        CellInfo cellInfo = new CellInfo();
        // GSM locations supply the area code and cell id, and CDMA ones put the network id and
        // base station id into the same two fields; any other location type sends no report.
        if(cellLocation instanceof GsmCellLocation)
        {
            GsmCellLocation gsmCellLocation = (GsmCellLocation)cellLocation;
            cellInfo.areaCode = gsmCellLocation.getLac();
            cellInfo.cellId = gsmCellLocation.getCid();
            reportCellInfo(cellInfo);
        } else
        if(cellLocation instanceof CdmaCellLocation)
        {
            CdmaCellLocation cdmaCellLocation = (CdmaCellLocation)cellLocation;
            cellInfo.areaCode = cdmaCellLocation.getNetworkId();
            cellInfo.cellId = cdmaCellLocation.getBaseStationId();
            reportCellInfo(cellInfo);
        }
    }
}
