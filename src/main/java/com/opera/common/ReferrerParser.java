/*
 * matches accepts NDEF and tag discovery actions. getReferrer then reads the EXTRA_NDEF_MESSAGES
 * array and returns the first record of the first message as a URI string.
 */
package com.opera.common;

import android.content.Intent;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Parcelable;

/**
 * Reads the URI that another device beamed over NFC (see NfcUriMessageCallback).
 */
public final class ReferrerParser
{
    public static boolean matches(String action)
    {
        return NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action) || NfcAdapter.ACTION_TAG_DISCOVERED.equals(action);
    }

    /**
     * The URI of the first record of the first NDEF message, or null.
     */
    static String getReferrer(Intent intent)
    {
        Parcelable[] messages = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
        if (messages == null || messages.length == 0)
            return null;
        // Only the first message and its first record are read; any later ones are ignored.
        NdefRecord[] records = ((NdefMessage) messages[0]).getRecords();
        // toUri returns null for a record that holds no URI; an empty message also gives null.
        Uri uri = records.length > 0 ? records[0].toUri() : null;
        return uri != null ? uri.toString() : null;
    }
}
