package com.opera.common;

import android.app.Activity;
import android.nfc.NfcAdapter;

public class NfcBeamHelper {

    /**
     * Method enabling the beaming of the current URL to another Device via NFC
     * @param activity Activity who wants to enable the beaming
     */
    public static void enableBeam(Activity activity){
        // On devices without NFC the adapter is null, and no callback is registered.
        NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(activity);
        if (nfcAdapter != null) {
        NfcAdapter.CreateNdefMessageCallback callback = new NfcUriMessageCallback();
        // The callback is registered for this activity only.
        nfcAdapter.setNdefPushMessageCallback(callback, activity);
        }
    }
    
}
