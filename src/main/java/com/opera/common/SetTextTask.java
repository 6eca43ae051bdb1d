package com.opera.common;

import android.text.Editable;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;

/**
 * Applies text from the native side after a short delay. It avoids overwriting what the user is
 * typing.
 */
final class SetTextTask implements Runnable
{
    final NativeInput input;
    private String text;
    private int selectionPos;
    private int forceFlag;

    SetTextTask(NativeInput targetNativeInput)
    {
        input = targetNativeInput;
    }

    public final void set(String targetText, int targetSelectStart, int needCompositionThreadSync)
    {
        text = targetText;
        selectionPos = targetSelectStart;
        forceFlag = needCompositionThreadSync;
    }

    @Override
    public final void run()
    {
        // Nothing is applied to a hidden field.
        if (input.getVisibility() != View.VISIBLE)
            return;
        Editable editable = input.getText();
        String currentState = input.getTextBeforeSelection(editable);
        int compStart = BaseInputConnection.getComposingSpanStart(editable);
        int compEnd = BaseInputConnection.getComposingSpanEnd(editable);
        boolean composing = compEnd - compStart > 0;
        // An active IME composition blocks the update unless the sync flag forces it.
        if (composing && forceFlag == 0)
        {
            return;
        }
        // Without the force flag, only replace text that extends the current text
        if (forceFlag != 0 || text.startsWith(currentState))
        {
            input.beginBatchEdit();
            // The change is not reported back as a text input event
            input.suppressTextEvent = true;
            input.setText(text);
            // If the new text does not extend the current text, move the cursor to its end
            if (!text.startsWith(currentState))
                input.setSelection(text.length(), 0);
            else
                input.setSelection(text.length(), selectionPos);
            input.endBatchEdit();
        }
    }
}
