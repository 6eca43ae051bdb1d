package com.opera.core;

import android.telephony.PhoneStateListener;

/**
 * Installs a new PhoneStateForwarder on CellStateMonitor's telephony manager with the given event
 * mask; LISTEN_NONE takes the stored one off again.
 */
final class ListenerToggle implements Runnable {

    final int listenEvents;

    ListenerToggle(int event) {
        listenEvents = event;
    }

    @Override
    public final void run() {
        if (listenEvents != PhoneStateListener.LISTEN_NONE) {
            CellStateMonitor.listener = new PhoneStateForwarder(this);
        }
        if ((CellStateMonitor.listener != null) && (CellStateMonitor.telephonyManager != null)) {
            CellStateMonitor.telephonyManager.listen(CellStateMonitor.listener, listenEvents);
            // A LISTEN_NONE mask leaves CellStateMonitor without a stored listener.
            if (listenEvents == PhoneStateListener.LISTEN_NONE) {
                CellStateMonitor.listener = null;
            }
        }
    }
}
