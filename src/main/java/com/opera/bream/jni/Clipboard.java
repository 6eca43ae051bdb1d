/*
 * Reads, writes and checks text on the system clipboard taken from the root view's context,
 * logging each call at debug level.
 */
package com.opera.bream.jni;

import android.content.Context;
import android.text.ClipboardManager;

import com.opera.common.AppHelper;
import com.opera.common.logging.LogCategory;
import com.opera.common.logging.LogLevel;

public class Clipboard {
  public static String getClipboardText() {
    final CharSequence clip = ((ClipboardManager)
        AppHelper.getRootView().getContext().getSystemService(Context.CLIPBOARD_SERVICE))
        .getText();
    // A null clip is logged as null but returned as an empty string, so callers never receive
    // null.
    final String text = clip != null ? clip.toString() : null;
    LogCategory.DEFAULT.log(LogLevel.DEBUG, "clipboard: get " + text);
    return text != null ? text : "";
  }

  public static void setClipboardText(String val) {
    final ClipboardManager clp = ((ClipboardManager)
        AppHelper.getRootView().getContext().getSystemService(Context.CLIPBOARD_SERVICE));
    // A null value is stored and logged as an empty string.
    if (val == null) val = "";
    LogCategory.DEFAULT.log(LogLevel.DEBUG, "clipboard: put " + val);
    clp.setText(val);
  }

  public static boolean hasClipboardText() {
    final boolean t = ((ClipboardManager)
        AppHelper.getRootView().getContext().getSystemService(Context.CLIPBOARD_SERVICE))
        .hasText();
    LogCategory.DEFAULT.log(LogLevel.DEBUG, "clipboard: has text" + t);
    return t;
  }
}
