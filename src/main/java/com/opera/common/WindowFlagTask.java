/*
 * Captures a window and a target state so the fullscreen flag can be changed later, from a
 * Runnable posted to the UI thread.
 */
package com.opera.common;

import android.view.Window;
import android.view.WindowManager;

/**
 * Sets or clears FLAG_FULLSCREEN on a window; run on the UI thread.
 */
final class WindowFlagTask implements Runnable
{
    final Window window;
    final boolean fullscreen;

    WindowFlagTask(Window window, boolean fullscreen)
    {
        this.window = window;
        this.fullscreen = fullscreen;
    }

    @Override
    public final void run()
    {
        // true adds FLAG_FULLSCREEN and false clears it. Repeating the current state leaves the
        // window flags unchanged.
        if (fullscreen)
        {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        else
        {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
}
