/*
 * Sets, reads and tests plain text on the system clipboard, looking up the older android.text
 * ClipboardManager through the current activity on each call.
 */
package com.opera.device;

import android.content.Context;
import android.text.ClipboardManager;

import com.opera.common.AppHelper;

public class ClipboardUtils {

    public static void setClipboardText(String string) {
        ClipboardManager clipboard = (ClipboardManager) AppHelper.getActivity()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setText(string);
    }

    public static String getClipboardText() {
        ClipboardManager clipboard = (ClipboardManager) AppHelper.getActivity()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard's CharSequence is turned into a String; hasClipboardText tells beforehand
        // whether there is any text to read.
        return clipboard.getText().toString();
    }

    public static boolean hasClipboardText() {
        ClipboardManager clipboard = (ClipboardManager) AppHelper.getActivity()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        return clipboard.hasText();
    }

    public static native int a();
}
