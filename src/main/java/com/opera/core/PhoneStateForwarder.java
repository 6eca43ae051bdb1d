/*
 * Relays cell location, service state and signal strength callbacks from the telephony manager to
 * CellStateMonitor's static handlers. ListenerToggle creates each instance and passes itself as
 * owner, which is stored but not read here.
 */
package com.opera.core;

import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;

final class PhoneStateForwarder extends PhoneStateListener {

    final ListenerToggle owner;

    PhoneStateForwarder(ListenerToggle owner) {
        this.owner = owner;
    }

    @Override
    public final void onCellLocationChanged(CellLocation location) {
        CellStateMonitor.onCellLocationChanged(location);
    }

    @Override
    public final void onServiceStateChanged(ServiceState serviceState) {
        CellStateMonitor.onServiceStateChanged(serviceState);
    }

    @Override
    public final void onSignalStrengthsChanged(SignalStrength signalStrength) {
        CellStateMonitor.onSignalStrengthChanged(signalStrength);
    }
}
