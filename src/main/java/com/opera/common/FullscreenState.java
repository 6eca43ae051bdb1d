/*
 * Tracks whether fullscreen was requested and whether it is applied. Fullscreen holds only while
 * it is requested and the keyboard is hidden.
 */
package com.opera.common;

import android.view.Window;

public final class FullscreenState
{
    private static boolean fullscreenRequested = false;
    private static boolean fullscreenApplied = false;

    public static void setFullscreenRequested(boolean requested)
    {
        fullscreenRequested = requested;
        applyFullscreen(requested);
    }

    public static void applyFullscreen(boolean keyboardHidden)
    {
        boolean fullscreen = keyboardHidden && fullscreenRequested;
        // Window flags are reposted only on a change. For example, requested true with the
        // keyboard shown gives false, which undoes an applied fullscreen.
        if (fullscreenApplied != fullscreen)
        {
            fullscreenApplied = keyboardHidden && fullscreenRequested;
            final Window window = AppHelper.getActivity().getWindow();
            if (window != null)
            {
                AppHelper.getActivity().runOnUiThread(new WindowFlagTask(window,
                        keyboardHidden));
            }
        }
    }
}
