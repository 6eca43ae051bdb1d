package com.opera.common;

import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.NfcEvent;

final class NfcUriMessageCallback implements NfcAdapter.CreateNdefMessageCallback {
    // This callback method is called as soon as the "touch" to another Device is detected. It will
    // serialize our URL to the other Device.
    @Override
    public final NdefMessage createNdefMessage(final NfcEvent event) {
        // Returning null sends nothing when a device is touched. This happens when the current URL
        // is null or empty.
        NdefMessage ndefMessage = null;
        String uri = AppHelper.getCurrentUrl();
        if (uri != null && !uri.isEmpty()){
            // The current URL is used as the URI string of the single record.
            NdefRecord record = NdefRecord.createUri(uri);
            ndefMessage = new NdefMessage(new NdefRecord[]{record});
        }
        return ndefMessage;
    }
}
