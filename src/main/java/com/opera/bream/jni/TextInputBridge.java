/*
 * Lets native code focus text input and push text to the input connection, forcing the soft
 * keyboard open in some cases.
 */
package com.opera.bream.jni;

import com.opera.bream.BreamInputConnection;
import com.opera.common.AppHelper;
import com.opera.common.GLSurfaceBase;
import com.opera.common.KeyboardManager;

public class TextInputBridge {
  public native static void a(String text);
  public native static void a();
  public native static void b();
  public native static void a(String text, int cursor, int composingStart,
                                     int composingEnd);
  public native static void b(String text);

  /**
   * Rendering is switched on and the connection text is cleared with null before the keyboard is
   * forced open; the root view must be a GLSurfaceBase.
   */
  public static void focusTextInput() {
    ((GLSurfaceBase) AppHelper.getRootView()).setRendering(true);
    BreamInputConnection.getInstance().updateText(null);
    KeyboardManager.getInstance().forceShow(AppHelper.getRootView());
  }

  public static void setTextInput(final String text) {
    // The keyboard is forced open only when the root view is a text editor, the keyboard manager's
    // cursor position is 0 and no hard keyboard is present; the text is updated in either case.
    if (AppHelper.getRootView().onCheckIsTextEditor()) {
      if (KeyboardManager.getInstance().getCursorPosition() == 0 && !KeyboardManager.getInstance().isHardKeyboard()) {
        KeyboardManager.getInstance().forceShow(AppHelper.getRootView());
      }
    }
    BreamInputConnection.getInstance().updateText(text);
  }
}
