/*
 * An InputConnection that feeds IME input to one plugin instance while showing the IME an empty
 * editor. Queries for surrounding, selected or extracted text return empty values, and most
 * editing calls are accepted and ignored. Committed text goes to PluginNatives one character at a
 * time, and raw key events go to OperaPluginManager.dispatchKeyEvent. PluginInputView creates one
 * connection and re-targets it through setInstanceId.
 */
package com.opera.plugins;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.CorrectionInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputContentInfo;

import com.opera.core.bridge.PluginNatives;

final class PluginInputConnection implements InputConnection
{
    /**
     * The target instance for every forwarded character and key; setInstanceId can change it while
     * the connection is alive.
     */
    private long instanceId = 0L;

    PluginInputConnection(long instanceId)
    {
        super();
        this.instanceId = instanceId;
    }

    public final void setInstanceId(long instanceId)
    {
        this.instanceId = instanceId;
    }

    @Override
    public final CharSequence getTextBeforeCursor(int length, int flags)
    {
        // The IME sees no text around the cursor, because characters are handed to the plugin and
        // not kept here.
        return "";
    }

    @Override
    public final CharSequence getTextAfterCursor(int length, int flags)
    {
        return "";
    }

    @Override
    public final int getCursorCapsMode(int reqModes)
    {
        // Returns no caps-mode flags, whatever reqModes asks for.
        return 0;
    }

    @Override
    public final ExtractedText getExtractedText(ExtractedTextRequest request,
            int flags)
    {
        // An ExtractedText with empty text rather than null.
        ExtractedText text = new ExtractedText();
        text.text = "";

        return text;
    }

    @Override
    public final boolean deleteSurroundingText(int beforeLength, int afterLength)
    {
        // Deletions are reported as done, but nothing reaches the plugin.
        return true;
    }

    @Override
    public final boolean setComposingText(CharSequence text,
            int newCursorPosition)
    {
        // Composing text is ignored; the plugin only gets characters once commitText runs.
        return true;
    }

    @Override
    public final boolean finishComposingText()
    {
        return true;
    }

    @Override
    public final boolean commitText(CharSequence text, int newCursorPosition)
    {
        // Committed text is forwarded to the plugin one character at a time
        for (int i = 0; i < text.length(); i++) {
            PluginNatives.a(this.instanceId,
                    text.charAt(i));
        }
        return true;
    }

    @Override
    public final boolean commitCompletion(CompletionInfo completion)
    {
        return true;
    }

    @Override
    public final boolean setSelection(int start, int end)
    {
        return true;
    }

    @Override
    public final boolean performEditorAction(int editorAction)
    {
        return true;
    }

    @Override
    public final boolean performContextMenuAction(int id)
    {
        return true;
    }

    @Override
    public final boolean beginBatchEdit()
    {
        return true;
    }

    @Override
    public final boolean endBatchEdit()
    {
        return true;
    }

    @Override
    public final boolean sendKeyEvent(KeyEvent event)
    {
        // Returns whatever the manager reports, so the IME learns whether the plugin handled the
        // key.
        return OperaPluginManager.getInstance(null).dispatchKeyEvent(
                this.instanceId, event);
    }

    @Override
    public final boolean clearMetaKeyStates(int states)
    {
        return true;
    }

    @Override
    public final boolean reportFullscreenMode(boolean enabled)
    {
        return true;
    }

    @Override
    public final boolean performPrivateCommand(String action, Bundle data)
    {
        return true;
    }

    @Override
    public final boolean setComposingRegion(int start, int end)
    {
        return true;
    }

    @Override
    public final CharSequence getSelectedText(int getTextFlags) {
        return "";
    }

    @Override
    public final boolean commitCorrection(CorrectionInfo correctionInfo) {
        return true;
    }

    @Override
    public final boolean deleteSurroundingTextInCodePoints(int beforeLength, int afterLength) {
        return true;
    }

    @Override
    public final boolean requestCursorUpdates(int cursorUpdateMode) {
        // Cursor position updates are declined.
        return false;
    }

    @Override
    public final Handler getHandler() {
        // No dedicated handler, so the framework's default thread makes the calls.
        return null;
    }

    @Override
    public final void closeConnection() {
    }

    @Override
    public final boolean commitContent(InputContentInfo inputContentInfo, int flags, Bundle opts) {
        // Rich content such as keyboard images is refused.
        return false;
    }
}
