package com.opera.common;

import android.view.KeyEvent;

/**
 * Receives editor events. Only a non-zero editorHandle is ever passed to these methods.
 */
public interface KeyboardCallback
{
    void onKey(int action, KeyEvent event);

    /**
     * The actionId is an input kind or one of the codes 1, 3, 4 or 5 from
     * NativeInput.onEditorAction.
     */
    void onEditorAction(long editorHandle, int actionId);

    /**
     * When the editor contents changes for the editor corresponding to the specified editor handle.
     * @param userInduced true if the text was changed as a result of a non-suggestions based key event inside a focused text field
     */
    void onTextInput(long editorHandle, String utf8, boolean userInduced);

    void onEditorClosed(long editorHandle, boolean modified, boolean deselectElement);

    boolean onMenuLongPress();

    void onCursorChanged();
}
