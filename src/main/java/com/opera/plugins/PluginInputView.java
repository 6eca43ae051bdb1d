/*
 * An EditText that acts as the IME target for a plugin and passes key input on to it. It reports
 * itself as a text editor and hands the IME a single lazily created PluginInputConnection. It
 * forwards every key down and up to OperaPluginManager for the current instance id before the
 * normal EditText handling runs.
 */
package com.opera.plugins;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

public final class PluginInputView extends EditText
{
    private long instanceId = 0;
    private PluginInputConnection inputConnection = null;

    PluginInputView(Context context)
    {
        super(context);
    }

    public final void setInstanceId(long instanceId)
    {
        this.instanceId = instanceId;
        // Keeps an existing connection pointed at the same instance; without this, commits would
        // still go to the old id.
        if (this.inputConnection != null) {
            this.inputConnection.setInstanceId(instanceId);
        }
    }

    @Override
    public final boolean onCheckIsTextEditor()
    {
        return true;
    }

    @Override
    public final InputConnection onCreateInputConnection(EditorInfo editorInfo)
    {
        // Created once and reused for later IME sessions, so that setInstanceId can still reach
        // it.
        if (this.inputConnection == null) {
            this.inputConnection = new PluginInputConnection(this.instanceId);
        }
        return this.inputConnection;
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event)
    {
        OperaPluginManager.getInstance(null).dispatchKeyEvent(
                this.instanceId, event);
        super.onKeyDown(keyCode, event);
        // Always reports the key as handled, whatever the manager returned, so it doesn't travel
        // further up the view tree.
        return true;
    }

    @Override
    public final boolean onKeyUp(int keyCode, KeyEvent event)
    {
        OperaPluginManager.getInstance(null).dispatchKeyEvent(
                this.instanceId, event);
        super.onKeyUp(keyCode, event);

        return true;
    }
}
