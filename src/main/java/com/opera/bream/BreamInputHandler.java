/*
 * Every keyboard callback except onMenuLongPress is forwarded to InputBridge or NativeBridge.
 * onMenuLongPress is answered in Java, and key events are reshaped before they are passed on.
 */
package com.opera.bream;

import android.view.KeyEvent;

import com.opera.common.KeyboardCallback;
import com.opera.common.SelectionDialog;
import com.opera.bream.jni.InputBridge;
import com.opera.bream.jni.NativeBridge;

public final class BreamInputHandler
    implements KeyboardCallback
{

    public BreamInputHandler()
    {
    }

    @Override
    public final boolean onMenuLongPress()
    {
        // A menu long press counts as handled exactly when the selection dialog is on screen.
        return SelectionDialog.getInstance().isShowing();
    }

    @Override
    public final void onCursorChanged()
    {
        InputBridge.a();
    }

    @Override
    public final void onEditorClosed(long tabId, boolean saveText, boolean moveCursor)
    {
        InputBridge.a(tabId, saveText, moveCursor);
    }

    @Override
    public final void onEditorAction(long tabId, int actionId)
    {
        InputBridge.a(tabId, actionId);
    }

    @Override
    public final void onTextInput(long tabId, String text, boolean newComposition)
    {
        // The third argument is fixed to true for every text input; only newComposition varies
        // from call to call.
        InputBridge.a(tabId, text, true, newComposition);
    }

    @Override
    public final void onKey(int action, KeyEvent event)
    {
        // Any action other than ACTION_DOWN, ACTION_MULTIPLE included, is sent as type 1. The
        // event time is cast to int, so an uptime past 2,147,483,647 ms (about 24.8 days) wraps to
        // a negative value.
        int type = action == KeyEvent.ACTION_DOWN ? 0 : 1;
        NativeBridge.a(type, 
        KeyMapper.mapKeyCode(event.getKeyCode()), 
        event.getUnicodeChar(), 
        (int)event.getEventTime());
    }
}
