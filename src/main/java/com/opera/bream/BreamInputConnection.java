/*
 * Connects the platform input method to native text input through one shared connection. A private
 * Editable serves as the edit buffer, and committed text, composing text, key presses and editor
 * actions are forwarded to TextInputBridge. The buffer's text and selection are reported back
 * through InputMethodManager. getInstance rebuilds the connection whenever the default input
 * method starts or stops matching the checked package prefix; a matching input method gets a
 * non-full editor, and its committed and composing text is not forwarded. getExtractedText records
 * whether the input method monitors extracted text, and endBatchEdit then pushes the refreshed
 * text after each batch.
 */
package com.opera.bream;

import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.Selection;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;

import com.opera.bream.jni.TextInputBridge;
import com.opera.common.AppHelper;
import com.opera.common.logging.LogCategory;
import com.opera.common.logging.LogLevel;

public final class BreamInputConnection extends BaseInputConnection {
    /**
     * The shared connection, built or replaced only inside getInstance.
     */
    private static BreamInputConnection instance;
    /**
     * Whether the default input method matched the prefix when instance was last built; each
     * getInstance call compares it with a fresh check to decide on a rebuild.
     */
    private static boolean swiftKeyActive = false;

    private InputMethodManager inputMethodManager;
    /**
     * Token from the last extracted-text request, echoed in updateExtractedText so the input
     * method can tie each update to its request.
     */
    private int extractToken = 0;
    /**
     * True only while the last request asked for monitoring; endBatchEdit pushes extracted text
     * only then.
     */
    private boolean extractRequested = false;

    /**
     * One object reused for every extracted-text answer; fillExtractedText overwrites its fields
     * each time.
     */
    private ExtractedText extractedText = new ExtractedText();
    /**
     * Buffer returned by getEditable, so every edit the base class makes lands here.
     */
    private Editable editable = Editable.Factory.getInstance().newEditable("");

    // Caution: Do not call it directly because it will mess up
    // with "instance" static variable
    private BreamInputConnection(View targetView, boolean fullEditor) {
        super(targetView, fullEditor);

        // Gives the empty buffer a cursor at 0, so selection queries return a position before the
        // first edit.
        Selection.setSelection(editable, 0);

        inputMethodManager = (InputMethodManager) targetView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public synchronized static BreamInputConnection getInstance() {

        // Preserve existing BreamInputConnection if no input method change occurred
        boolean newSwiftKeyActive = detectSwiftKey();
        // Example: the first call with an unmatched input method builds a full-editor connection;
        // if a matching one then becomes default, the next call builds a new connection with
        // fullEditor false and drops the old buffer.
        if (instance == null || swiftKeyActive != newSwiftKeyActive) {
            swiftKeyActive = newSwiftKeyActive;
            instance = new BreamInputConnection(AppHelper.getRootView(), !swiftKeyActive /* fullEditor setting */);
        }
        return instance;
    }

    public static boolean detectSwiftKey() {

        // Reads the default input method id from secure settings on every call and tests its
        // package prefix.
        boolean ret = Settings.Secure.getString(AppHelper.getActivity().getContentResolver(),
                Settings.Secure.DEFAULT_INPUT_METHOD).startsWith("com.touchtype.swiftkey");

        LogCategory.NATIVE_INPUT.log(LogLevel.DEBUG, "detectSwiftKey: SwiftKey detected: " + ret);

        return ret;
    }

    @Override
    public boolean beginBatchEdit() {
        LogCategory.NATIVE_INPUT.log(LogLevel.DEBUG, "beginBatchEdit");

        return super.beginBatchEdit();
    }

    @Override
    public boolean clearMetaKeyStates(int states) {
        LogCategory.NATIVE_INPUT.log(LogLevel.DEBUG, "clearMetaKeyStates");

        return super.clearMetaKeyStates(states);
    }

    @Override
    public boolean commitCompletion(CompletionInfo text) {
        LogCategory.NATIVE_INPUT.log(LogLevel.DEBUG, "commitCompletion");

        return super.commitCompletion(text);
    }

    @Override
    public boolean commitText(CharSequence text, int newCursorPosition) {
        LogCategory.NATIVE_INPUT.log(LogLevel.DEBUG, "commitText '" + text + "'");

        // With the matching input method nothing is forwarded here, but the base class below still
        // applies the text to the buffer.
        if (!swiftKeyActive) {

            TextInputBridge.a(text.toString());
        }

        // The base class applies the text first, then the buffer is emptied and the cursor reset
        // to 0, so committed text never piles up; true is returned whatever the base class
        // reports.
        super.commitText(text, newCursorPosition);
        clearEditable();
        setSelection(0,0);

        return true;
    }

    @Override
    public boolean deleteSurroundingText(int leftLength, int rightLength) {
        LogCategory.NATIVE_INPUT.log(LogLevel.DEBUG, "deleteSurroundingText");

        return super.deleteSurroundingText(leftLength, rightLength);
    }

    @Override
    public boolean endBatchEdit() {
        LogCategory.NATIVE_INPUT.log(LogLevel.DEBUG, "endBatchEdit");

        // Extracted text is pushed only after getExtractedText asked for monitoring; the selection
        // update below is sent on every batch end.
        if (extractRequested) {
            fillExtractedText();
            inputMethodManager.updateExtractedText(AppHelper.getRootView(), extractToken, extractedText);
        }

        // Composing span bounds come from BaseInputConnection and are -1 when the buffer has no
        // composing span.
        inputMethodManager.updateSelection(AppHelper.getRootView(),
                                            Selection.getSelectionStart(editable),
                                            Selection.getSelectionEnd(editable),
                                            BaseInputConnection.getComposingSpanStart(editable),
                                            BaseInputConnection.getComposingSpanEnd(editable));

        return super.endBatchEdit();
    }

    @Override
    public boolean finishComposingText() {
        LogCategory.NATIVE_INPUT.log(LogLevel.DEBUG, "finishComposingText");

        // Pending text is committed before the base class finishes composing; commitText empties
        // the buffer, so a repeated call finds length 0 and commits nothing.
        if (editable.length() > 0) {
            commitText(editable, 1 /* commit text from first character */);
        }

        return super.finishComposingText();
    }

    @Override
    public int getCursorCapsMode(int reqModes) {
        LogCategory.NATIVE_INPUT.log(LogLevel.DEBUG, "getCursorCapsMode");

        return super.getCursorCapsMode(reqModes);
    }

    @Override
    public ExtractedText getExtractedText(ExtractedTextRequest request,
            int flags) {
        LogCategory.NATIVE_INPUT.log(LogLevel.DEBUG, "getExtractedText " + flags);

        // Saved for endBatchEdit, which reuses the token and monitor flag on later updates.
        extractToken = request.token;
        extractRequested = (flags & InputConnection.GET_EXTRACTED_TEXT_MONITOR) != 0;

        fillExtractedText();

        return extractedText;
    }

    @Override
    public CharSequence getTextAfterCursor(int length, int flags) {
        LogCategory.NATIVE_INPUT.log(LogLevel.DEBUG, "getTextAfterCursor");

        return super.getTextAfterCursor(length, flags);
    }

    @Override
    public CharSequence getTextBeforeCursor(int length, int flags) {
        LogCategory.NATIVE_INPUT.log(LogLevel.DEBUG, "getTextBeforeCursor");

        return super.getTextBeforeCursor(length, flags);
    }

    @Override
    public boolean performContextMenuAction(int id) {
        LogCategory.NATIVE_INPUT.log(LogLevel.DEBUG, "performContextMenuAction");

        return super.performContextMenuAction(id);
    }

    @Override
    public boolean performEditorAction(int editorAction) {
        LogCategory.NATIVE_INPUT.log(LogLevel.DEBUG, "performEditorAction");

        // Every editor action id leads to the same call and is reported as handled.
        TextInputBridge.a();

        return true;
    }

    @Override
    public boolean performPrivateCommand(String action, Bundle data) {
        LogCategory.NATIVE_INPUT.log(LogLevel.DEBUG, "performPrivateCommand");

        return super.performPrivateCommand(action, data);
    }

    @Override
    public boolean reportFullscreenMode(boolean enabled) {
        LogCategory.NATIVE_INPUT.log(LogLevel.DEBUG, "reportFullScreenMode");

        return super.reportFullscreenMode(enabled);
    }

    @Override
    public boolean sendKeyEvent(KeyEvent event) {
        boolean ret = true;

        LogCategory.NATIVE_INPUT.log(LogLevel.DEBUG, "sendKeyEvent " + event);

        // Delete and enter act on key up only; their down events return true without any call.
        if (event.getKeyCode() == KeyEvent.KEYCODE_DEL) {

            if (event.getAction() == KeyEvent.ACTION_UP) {

                TextInputBridge.b();
            }
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {

            if (event.getAction() == KeyEvent.ACTION_UP) {

                TextInputBridge.a();
            }
        } else if (event.getAction() == KeyEvent.ACTION_MULTIPLE && event.getKeyCode() == KeyEvent.KEYCODE_UNKNOWN) {

            // An ACTION_MULTIPLE event with KEYCODE_UNKNOWN carries a whole string, which is
            // passed unchanged.
            TextInputBridge.b(event.getCharacters());
        } else {

            // Keys with a display label are typed as their Unicode character on key up. Keys
            // without one, or whose character is none or a dead key's accent, go to the base
            // class, and its result is returned.
            if (event.getDisplayLabel() != 0 && event.getUnicodeChar() > 0) {

                if (event.getAction() == KeyEvent.ACTION_UP) {
                    // Character.toChars turns code points above 0xFFFF into a two-char surrogate
                    // pair, e.g. 0x1F600 becomes a string of length 2.
                    TextInputBridge.b(new String(Character.toChars(event.getUnicodeChar())));
                }
            } else {

                ret = super.sendKeyEvent(event);
            }
        }

        return ret;
    }

    @Override
    public boolean setComposingText(CharSequence text, int newCursorPosition) {
        LogCategory.NATIVE_INPUT.log(LogLevel.DEBUG, "setComposingText '" + text + "'");

        if (!swiftKeyActive) {
            // The composing text's length goes in as the second and fourth arguments, with 0 as
            // the third; e.g. "hel" gives ("hel", 3, 0, 3).
            TextInputBridge.a(text.toString(), text.length(),  0, text.length());
        }

        return super.setComposingText(text, newCursorPosition);
    }

    @Override
    public boolean setSelection(int start, int end) {
        LogCategory.NATIVE_INPUT.log(LogLevel.DEBUG, "setSelection");

        return super.setSelection(start, end);
    }

    @Override
    public Editable getEditable() {
        // Returning this buffer makes the base class edit it instead of a default one.
        return editable;
    }

    private void clearEditable() {
        // Spans are removed before clearing, so selection and composing markers do not carry over
        // into the next text.
        editable.clearSpans();
        editable.clear();
    }

    /**
     * Replaces the buffer with the given text, places the cursor at its end, then restarts input
     * so the input method rereads the state; null or empty text leaves an empty buffer with the
     * cursor at 0.
     */
    public void updateText(String text) {
        clearEditable();

        LogCategory.NATIVE_INPUT.log(LogLevel.DEBUG, "updateText '" + text + "'");

        if (text != null && text.length() > 0) {
            editable.append(text);
        }

        setSelection(editable.length(), editable.length());

        inputMethodManager.restartInput(AppHelper.getRootView());
    }

    private void fillExtractedText() {
        extractedText.text = editable.toString();
        extractedText.selectionStart = Selection.getSelectionStart(editable);
        extractedText.selectionEnd = Selection.getSelectionEnd(editable);
        // -1 marks the extracted text as the full text rather than a partial change.
        extractedText.partialStartOffset = -1;
    }

    public void commitPendingText(KeyEvent event) {
        // On key down with a non-empty buffer, the buffer is committed through commitText, which
        // also empties it; other actions and an empty buffer do nothing.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (editable.length() > 0) {
                commitText(editable, 1 /* commit text from first character */);
            }
        }
    }

}
