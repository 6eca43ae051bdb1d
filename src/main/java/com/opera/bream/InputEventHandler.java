/*
 * Turns touch, trackball, generic motion and key events into NativeBridge calls, and lets plugins
 * and the embedded player see events first. Touch actions are mapped to 0 to 3. handleTouch keeps
 * the last position to drop moves that don't change it, and keeps pluginConsumed to restart a
 * touch once a plugin stops taking events. Key handlers pass over system keys, route the search
 * key to SelectionDialog and map other keys through KeyMapper. getInstance picks the subclass
 * once; the static handlers do not depend on it.
 */
package com.opera.bream;

import android.os.Build;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.opera.common.AndroidVersion;
import com.opera.common.AppHelper;
import com.opera.common.MotionHelper;
import com.opera.common.SelectionDialog;
import com.opera.common.logging.LogCategory;
import com.opera.common.logging.LogLevel;
import com.opera.bream.jni.NativeBridge;
import com.opera.core.EmbeddedMultimediaPlayer;
import com.opera.plugins.OperaPluginManager;

public class InputEventHandler {

    private static InputEventHandler instance = null;

    /**
     * Last position sent, shared with the subclass.
     */
    protected int lastX = 0;
    protected int lastY = 0;
    /**
     * Whether a plugin took the previous touch event.
     */
    protected boolean pluginConsumed = false;

    protected InputEventHandler() {};

    /**
     * Multi-touch devices get the multi-touch subclass. The choice is made on the first call and kept.
     */
    public static InputEventHandler getInstance() {

        if (instance == null) {

            if (AppHelper.hasMultiTouch()) {
                instance = new MultiTouchInputHandler();
            } else {
                instance = new InputEventHandler();
            }
        }

        return instance;
    }

    // down -> 0, move -> 1, up -> 2, anything else -> 3
    protected static int mapAction(int action) {

        int ret;

        // Masking drops the pointer index bits; e.g. ACTION_POINTER_DOWN for the second pointer is
        // 0x0105, masks to 5 and maps to 0, while ACTION_CANCEL maps to 3.
        switch (action & MotionEvent.ACTION_MASK) {

        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_POINTER_DOWN:
            ret = 0;
            break;
        case MotionEvent.ACTION_MOVE:
            ret = 1;
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_POINTER_UP:
            ret = 2;
            break;
        default:
            ret = 3;
            break;
        }

        return ret;
    }

    public boolean handleTouch(MotionEvent event) {

        LogCategory.USER_EVENT.log(LogLevel.DEBUG, String.format("onTouchEvent time=%d: {action=%d x=%f y=%f}",
                Long.valueOf(event.getEventTime()), event.getAction(), event.getRawX(), event.getRawY()));

        // Truncating to int makes moves within the same pixel count as unmoved.
        int x = (int)event.getX();
        int y = (int)event.getY();
        int action = mapAction(event.getAction());

        if (action == 1 && x == lastX && y == lastY) {

            // ignore moves that don't change the position
            return true;
        }

        lastX = x;
        lastY = y;

        if (OperaPluginManager.getInstance(null).handleTouchEvent(event)) {

            pluginConsumed = true;
        } else {

            EmbeddedMultimediaPlayer.dispatchTouchEvent(event);

            // the plugin had the previous events, so start a new touch first
            if (pluginConsumed && action == 1) {
                NativeBridge.a(0, x, y, 0, (int)event.getEventTime(), 0);
            }

            // The event time is narrowed to int for the native call.
            NativeBridge.a(action, x, y, 0, (int)event.getEventTime(), 0);

            pluginConsumed = false;
        }

        // Touch events are always reported as handled, whether or not a plugin took them.
        return true;
    }

    public static boolean handleTrackball(MotionEvent event) {

        float x = event.getX();
        float y = event.getY();

        LogCategory.USER_EVENT.log(LogLevel.DEBUG, "onTrackBallEvent x = " + x + ", y = " + y + " action="+event.getAction());

        switch (event.getAction() & MotionEvent.ACTION_MASK) {

        case MotionEvent.ACTION_DOWN:

            // trackball press is reported as a key press
            NativeBridge.a(0, -12, 0, (int)event.getEventTime());
            break;
        case MotionEvent.ACTION_UP:
            NativeBridge.a(1, -12, 0, (int)event.getEventTime());
            break;
        case MotionEvent.ACTION_MOVE:
            // Moves are scaled by 70 and stamped with wall-clock time instead of event time; e.g.
            // x 0.5 gives 35.
            NativeBridge.a((int)(x * 70), (int)(y * 70), System.currentTimeMillis(), 0);
            break;
        }

        return true;
    }

    public static boolean handleGenericMotion(MotionEvent event) {
        // Before HONEYCOMB_MR1 nothing is sent, but true is still returned.
        if (AndroidVersion.isAtLeast(Build.VERSION_CODES.HONEYCOMB_MR1)) {
            if (event.getAction() == MotionEvent.ACTION_SCROLL) {

                float x = MotionHelper.getAxis(event, MotionEvent.AXIS_HSCROLL);
                float y = MotionHelper.getAxis(event, MotionEvent.AXIS_VSCROLL);

                // Scroll axes are negated and scaled by one seventh of the screen size; e.g. width
                // 1080 gives 1080/7 = 154 by integer division, so HSCROLL 1.0 sends -154.
                NativeBridge.b(0,
                        (int)(-x * (AppHelper.getScreenWidth(AppHelper.getActivity()) / 7)),
                        (int)(-y * (AppHelper.getScreenHeight(AppHelper.getActivity()) / 7)),
                        (int)event.getEventTime());
            } else if (event.getAction() == MotionEvent.ACTION_HOVER_MOVE) {
                NativeBridge.b(1, (int)event.getX(), (int)event.getY(),
                        (int)event.getEventTime());
            }
        }

        return true;
    }

    public static boolean handleKeyUp(int keyCode, KeyEvent event) {

        boolean ret = false;

        LogCategory.USER_EVENT.log(LogLevel.DEBUG, String.format("onKeyUp time=%d: {action=%d code=%d char=%d}",
                Long.valueOf(event.getEventTime()), event.getAction(), event.getKeyCode(), event.getUnicodeChar()));

        // System keys return false so the platform handles them.
        if (!isSystemKey(keyCode)) {

            if (KeyEvent.KEYCODE_SEARCH == keyCode) {

                // Search up is handled only while the dialog is visible: the dialog is hidden and
                // a down and up pair is sent; otherwise false is returned.
                if (SelectionDialog.getInstance().isVisible()) {
                    SelectionDialog.getInstance().setVisible(false);

                    NativeBridge.a(0, -13,
                            event.getUnicodeChar(), (int)event.getEventTime());
                    NativeBridge.a(1, -13,
                            event.getUnicodeChar(), (int)event.getEventTime());

                    ret = true;
                }

            } else {

                if (OperaPluginManager.getInstance(null).handleKeyEvent(event)) {

                    ret = true;
                } else {

                    // Printable keys, and keys mapKeyCode does not map (0), send the filtered
                    // Unicode char, as on key down.
                    int mappedKey = event.isPrintingKey() ? 0 : KeyMapper.mapKeyCode(keyCode);
                    NativeBridge.a(1,
                            mappedKey != 0 ? mappedKey : KeyMapper.filterKeyCode(event.getUnicodeChar()),
                            event.getUnicodeChar(), (int)event.getEventTime());

                    ret = true;
                }
            }
        }

        return ret;
    }

    /**
     * Headset hook and play/pause toggle all plugins before plugins see the key. Search shows the
     * selection dialog.
     */
    public static boolean handleKeyDown(int keyCode, KeyEvent event) {

        boolean ret = false;

        LogCategory.USER_EVENT.log(LogLevel.DEBUG, String.format("onKeyDown time=%d: {action=%d code=%d char=%d}",
                Long.valueOf(event.getEventTime()), event.getAction(), event.getKeyCode(), event.getUnicodeChar()));

        if (!isSystemKey(keyCode)) {

            if (KeyEvent.KEYCODE_HEADSETHOOK == keyCode || KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE == keyCode) {

                OperaPluginManager.getInstance(AppHelper.getActivity()).togglePauseAllPlugins();
                ret = true;
            } else if (OperaPluginManager.getInstance(null).handleKeyEvent(event)) {

                ret = true;
            } else if (KeyEvent.KEYCODE_SEARCH == keyCode) {

                SelectionDialog.getInstance().setVisible(true);
                // A long press reaches onKeyLongPress only when the down was tracked and consumed.
                event.startTracking();
                ret = true;

            } else {

                // Repeats of menu, back, D-pad and enter return true without a native call;
                // repeats of other keys are sent again.
                if (event.getRepeatCount() > 0) {
                    switch (keyCode) {
                    case KeyEvent.KEYCODE_MENU:
                    case KeyEvent.KEYCODE_BACK:
                    case KeyEvent.KEYCODE_DPAD_UP:
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                    case KeyEvent.KEYCODE_ENTER:
                        return true;
                    }


                }

                int mappedKey = (event.isPrintingKey()) ?
                        KeyMapper.filterKeyCode(event.getUnicodeChar()) :
                            KeyMapper.mapKeyCode(keyCode);
                // When the mapped value is 100, nothing is sent and false is returned, so the
                // platform gets the key.
                if (mappedKey != 100) {
                    NativeBridge.a(0, mappedKey,
                            event.getUnicodeChar(), (int)event.getEventTime());

                    ret = true;
                }
            }
        }

        return ret;
    }

    /**
     * Keys listed here are never passed to native code or plugins.
     */
    private static boolean isSystemKey(int keyCode) {

        boolean ret = false;

        switch (keyCode) {
        case KeyEvent.KEYCODE_HOME:
        case KeyEvent.KEYCODE_CALL:
        case KeyEvent.KEYCODE_ENDCALL:
        case KeyEvent.KEYCODE_VOLUME_UP:
        case KeyEvent.KEYCODE_VOLUME_DOWN:
        case KeyEvent.KEYCODE_POWER:
        case KeyEvent.KEYCODE_EXPLORER:
        case KeyEvent.KEYCODE_ENVELOPE:
        case KeyEvent.KEYCODE_MEDIA_STOP:
        case KeyEvent.KEYCODE_MEDIA_NEXT:
        case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
        case KeyEvent.KEYCODE_MEDIA_REWIND:
        case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:

            ret = true;
            break;
        }

        return ret;
    }
}
