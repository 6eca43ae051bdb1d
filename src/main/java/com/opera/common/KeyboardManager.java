package com.opera.common;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.opera.common.logging.LogCategory;
import com.opera.common.logging.LogLevel;

/**
 * Tracks the soft keyboard as a requested state and a last known state. It reissues show or hide
 * requests until the two agree. Results arrive through ResultReceiver.
 */
public class KeyboardManager extends ResultReceiver
{
    // The keyboard is hidden
    static final int HIDDEN = 0;
    // A show request has been sent and no result has arrived yet
    static final int SHOWING = 1;
    // The keyboard is shown
    static final int SHOWN = 2;
    // A hide request has been sent and no result has arrived yet
    static final int HIDING = 3;
    // The state could not be determined after a timeout
    static final int UNKNOWN = 4;

    /**
     * Created lazily on first getInstance. The root view must already have a handler at that
     * point.
     */
    private static KeyboardManager instance = null;

    /**
     * Must be set before setCursorPosition or any input event reaches the callback, otherwise
     * those calls throw.
     */
    static KeyboardCallback callback = null;

    private boolean hardKeyboard;
    private int hardKeyboardFlags;

    View anchorView;    // The view requesting keyboard

    int cursorPosition = 0;
    int visibilityState = HIDDEN;
    int requestedState = HIDDEN;

    private Runnable timeoutTask = new TimeoutTask(this);

    public static KeyboardManager getInstance()
    {
        if (instance == null)
            instance = new KeyboardManager();

        return instance;
    }

    private KeyboardManager()
    {
        // Results are delivered on the root view's handler, so onReceiveResult runs on that
        // handler's thread.
        super(AppHelper.getRootView().getHandler());
    }

    public static void setCallback(KeyboardCallback callback)
    {
        KeyboardManager.callback = callback;
    }

    /**
     * Requests the keyboard for the specified view. The keyboard is shown
     * right away only if it is currently hidden.
     * @param view The view to use as anchor for the keyboard
     */
    public final void show(View view)
    {
        anchorView = view;
        LogCategory.NATIVE_INPUT.log(LogLevel.DEBUG, "showing keyboard...");
        // If a request is already in flight, only the wanted state changes here. The result or the
        // timeout then picks it up and reissues the request.
        requestedState = SHOWN;
        if (visibilityState == HIDDEN)
            internalShow();
    }

    private void scheduleTimeout()
    {
        // Cancelling first keeps at most one timeout pending. A new request restarts the 2000 ms
        // window.
        AppHelper.cancelUi(timeoutTask);
        AppHelper.postToUiDelayed(timeoutTask, 2000);
    }

    final void internalShow()
    {
        LogCategory.NATIVE_INPUT.log(LogLevel.DEBUG, "internalShow");
        // With no anchor nothing is sent and visibilityState is left as it was.
        if (anchorView != null)
        {
            visibilityState = SHOWING;
            scheduleTimeout();
            FullscreenState.applyFullscreen(false);
            final Activity activity = AppHelper.getActivity();
            final InputMethodManager imm =
                    (InputMethodManager) activity.getSystemService(
                            Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(anchorView, 0, this);
        }
    }

    public final void hide()
    {
        requestedState = HIDDEN;
        internalHide();
    }

    final void internalHide()
    {
        LogCategory.NATIVE_INPUT.log(LogLevel.DEBUG, "internalHide");
        if (visibilityState != HIDDEN && anchorView != null)
        {
            visibilityState = HIDING;
            scheduleTimeout();
            FullscreenState.applyFullscreen(true);
            InputMethodManager imm = (InputMethodManager)
                    AppHelper.getActivity().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(anchorView.getWindowToken(), 0, this);
        }
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData)
    {
        // A result makes the timeout guess unnecessary.
        AppHelper.cancelUi(timeoutTask);
        switch (resultCode)
        {
        case InputMethodManager.RESULT_SHOWN:
        case InputMethodManager.RESULT_UNCHANGED_SHOWN:
            visibilityState = SHOWN;
            break;
        case InputMethodManager.RESULT_HIDDEN:
        case InputMethodManager.RESULT_UNCHANGED_HIDDEN:
            visibilityState = HIDDEN;
            break;

        // Other result codes keep the current state, which is then compared with the wanted one
        // below.
        default: break;
        }

        // Reconcile: while the two states differ, the opposite request is sent again.
        if (visibilityState != requestedState)
        {
            if (requestedState == SHOWN)
                internalShow();
            else
                internalHide();
        }
        else if (visibilityState == HIDDEN)
        {
            // The anchor is released only once the keyboard has settled hidden as requested.
            anchorView = null;
        }
    }

    /** Shows the keyboard regardless of the current state.
     *
     * @param view The view to use as anchor for the keyboard
     */
    public final void forceShow(View view)
    {
        // Resetting to HIDDEN makes show() always send a request, even if a result is still
        // pending.
        visibilityState = HIDDEN;
        show(view);
    }

    public final void setCursorPosition(int position)
    {
        // Negative positions and repeats of the current position are ignored, so the callback
        // fires only on a real change.
        if (position >= 0 && cursorPosition != position)
        {
            cursorPosition = position;
            callback.onCursorChanged();
        }
    }

    public final int getCursorPosition()
    {
        return cursorPosition;
    }

    /** Returns true if a virtual keyboard is known to be visible at this time */
    public final boolean isKeyboardVisible()
    {
        // SHOWN, HIDING and SHOWING all count as visible. Only HIDDEN and UNKNOWN fall back to
        // asking the input method manager about the NativeInput instance.
        return ((visibilityState == SHOWN ||
                visibilityState == HIDING) ?
                true :
                ((InputMethodManager) AppHelper.getActivity().getSystemService(
                        Context.INPUT_METHOD_SERVICE)).isActive(
                        NativeInput.getInstance())) ||
                visibilityState == SHOWING;
    }

    /**
     * Indicates if a hard keyboard is attached.
     *
     * @return true if so, otherwise false.
     */
    public final boolean isHardKeyboard()
    {
        return hardKeyboard;
    }

    /**
     * Sets whether or not a hard keyboard is present.
     *
     * @param hardKeyboard true if so, otherwise false.
     * @param flags keyboard hidden flags.
     */
    public final void setHardKeyboard(boolean hardKeyboard, int flags)
    {
        // Compares against the old values, so it must run before the fields are updated. Losing
        // the hard keyboard, or a flag change while none is attached, forces the soft keyboard
        // onto a visible anchor.
        if ((this.hardKeyboard != hardKeyboard ||
                flags != hardKeyboardFlags) && !hardKeyboard &&
                anchorView != null && anchorView.getVisibility() == View.VISIBLE)
            forceShow(anchorView);

        hardKeyboardFlags = flags;
        this.hardKeyboard = hardKeyboard;

        // With a hard keyboard attached and the anchor visible, fullscreen is applied as in
        // internalHide.
        if (anchorView != null && anchorView.getVisibility() == View.VISIBLE &&
                this.hardKeyboard)
            FullscreenState.applyFullscreen(true);
    }
}
