/*
 * Forwards input calls from native code to the NativeInput and KeyboardManager singletons; several
 * methods pass their argument to a target with a different name.
 */
package com.opera.bream.jni;

import com.opera.common.AppHelper;
import com.opera.common.GLSurfaceBase;
import com.opera.common.KeyboardManager;
import com.opera.common.NativeInput;

public class InputBridge {
  public native static void a();
  public native static void a(long addr, boolean multiline, boolean simple);
  public native static void a(long addr, int val);
  public native static void a(long addr, String val, boolean multiline, boolean simple);

  public static void setNativeHandle(long handle) {
    NativeInput.getInstance().setEditorHandle(handle);
  }

  public static void setInputFlags(final int flags) {
    NativeInput.getInstance().applyInputType(flags);
  }

  public static void reset(String content) {
    // The content argument is ignored; only the state is reset.
    NativeInput.getInstance().resetState();
  }

  public static void setInputValue(String value) {
    NativeInput.getInstance().setValue(value);
  }

  public static void setCursor(int cursor) {
    // The cursor value is passed to setMaxLength.
    NativeInput.getInstance().setMaxLength(cursor);
  }

  public static void clearComposition(String[] s) {
    // The array is ignored; the state is released.
    NativeInput.getInstance().releaseState();
  }

  public static void setComposing(int len) {
    // The length is passed to setInputKind.
    NativeInput.getInstance().setInputKind(len);
  }

  public static boolean finishComposing() {
    // Shows the editor and reports true in every case.
    NativeInput.getInstance().showEditor();
    return true;
  }

  public static void endComposition() {
    NativeInput.getInstance().hideEditor();
  }

  public static String getInputText() {
    return NativeInput.getInstance().getValue();
  }

  public static void updateComposition(int rx, int ry, int rw, int rh, int rt) {
    NativeInput.getInstance().setLayout(rx, ry, rw, rh, rt);
  }

  public static void setCaretOffset(int offset) {
    // The offset is passed on as a text size in pixels.
    NativeInput.getInstance().setTextSizePx(offset);
  }

  public static void setComposingText(String text, int offset, int multiline) {
    // Null text is dropped; other text is scheduled with its offset and multiline value.
    if (text != null) {
      NativeInput.getInstance().scheduleSetText(text, offset, multiline);
    }
  }

  public static void setMultiline(boolean val) {
    NativeInput.getInstance().setWatchingText(val);
  }

  public static boolean isKeyAccepted(final int key) {
    return NativeInput.allowsMultiline(key);
  }

  /**
   * Hides the keyboard and turns rendering off; the root view must be a GLSurfaceBase, or the cast
   * throws ClassCastException.
   */
  public static void showKeyboard() {
    KeyboardManager.getInstance().hide();
    ((GLSurfaceBase) AppHelper.getRootView()).setRendering(false);
  }

  public static int getInputType() {
    // Returns the keyboard manager's cursor position, whereas getCursorPosition below reads the
    // collapsed cursor from NativeInput.
    return KeyboardManager.getInstance().getCursorPosition();
  }

  public static int getCursorPosition() {
    return NativeInput.getInstance().getCollapsedCursor();
  }
}
