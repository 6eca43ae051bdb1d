/*
 * Runs when a keyboard show or hide request gets no result in time. It guesses the state from the
 * cursor position, then retries the requested change or clears the anchor, as onReceiveResult does
 * for a real result.
 */
package com.opera.common;

final class TimeoutTask implements Runnable
{
    final KeyboardManager keyboard;

    TimeoutTask(KeyboardManager targetKeyboardManager)
    {
        keyboard = targetKeyboardManager;
    }

    @Override
    public final void run()
    {
        if (keyboard.visibilityState == KeyboardManager.HIDING &&
            keyboard.cursorPosition == 0)
        {
            keyboard.visibilityState = KeyboardManager.HIDDEN;
        }
        else if (keyboard.visibilityState == KeyboardManager.SHOWING &&
                 keyboard.cursorPosition > 0)
        {
            keyboard.visibilityState = KeyboardManager.SHOWN;
        }
        else
        {
            // Any other case, such as a pending hide with the cursor past 0, sets UNKNOWN. That
            // never equals a requested state, so the request is retried.
            keyboard.visibilityState = KeyboardManager.UNKNOWN;
        }

        if (keyboard.visibilityState != keyboard.requestedState)
        {
            if (keyboard.requestedState == KeyboardManager.SHOWN)
            {
                keyboard.internalShow();
            }
            else
            {
                keyboard.internalHide();
            }
        }
        else if (keyboard.visibilityState == KeyboardManager.HIDDEN)
        {
            keyboard.anchorView = null;
        }
    }
}
