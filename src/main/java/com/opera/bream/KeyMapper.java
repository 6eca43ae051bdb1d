/*
 * Holds two static lookup tables. BreamInputHandler.onKey uses mapKeyCode, and filterKeyCode
 * passes through only a fixed set of values.
 */
package com.opera.bream;

import android.view.KeyEvent;

// Translates Android key codes into the engine's key codes.
final class KeyMapper
{
    public static int mapKeyCode(int keyCode)
    {
        // Unlisted keys return 0, while the explicit group at the end returns 100, so the two
        // cases stay distinct. KEYCODE_A gives 0; KEYCODE_HOME gives 100.
        switch(keyCode)
        {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                return 2;

            case KeyEvent.KEYCODE_DPAD_RIGHT:
                return 5;

            case KeyEvent.KEYCODE_DPAD_UP:
                return 1;

            case KeyEvent.KEYCODE_DPAD_DOWN:
                return 6;

            case KeyEvent.KEYCODE_DPAD_CENTER:
            // D-pad center and Enter share one value.
            case KeyEvent.KEYCODE_ENTER:
                return 8;

            case KeyEvent.KEYCODE_DEL:
                // DEL, MENU, SEARCH, BACK and the two soft keys get negative values, apart from
                // the positive navigation values above.
                return -6;

            case KeyEvent.KEYCODE_MENU:
                return -11;

            case KeyEvent.KEYCODE_SEARCH:
                return -13;

            case KeyEvent.KEYCODE_BACK:
                return -5;

            case KeyEvent.KEYCODE_SOFT_RIGHT:
                return -2;

            case KeyEvent.KEYCODE_SOFT_LEFT:
                return -1;

            case KeyEvent.KEYCODE_POUND:
                // POUND and STAR map to values that filterKeyCode also lets through unchanged.
                return 35;

            case KeyEvent.KEYCODE_STAR:
                return 42;

            // Volume, power, modifier, bracket and similar keys all map to 100 instead of the
            // default 0.
            case KeyEvent.KEYCODE_UNKNOWN:
            case KeyEvent.KEYCODE_HOME:
            case KeyEvent.KEYCODE_CALL:
            case KeyEvent.KEYCODE_ENDCALL:
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_POWER:
            case KeyEvent.KEYCODE_CAMERA:
            case KeyEvent.KEYCODE_CLEAR:
            case KeyEvent.KEYCODE_ALT_LEFT:
            case KeyEvent.KEYCODE_ALT_RIGHT:
            case KeyEvent.KEYCODE_SHIFT_LEFT:
            case KeyEvent.KEYCODE_SHIFT_RIGHT:
            case KeyEvent.KEYCODE_TAB:
            case KeyEvent.KEYCODE_SYM:
            case KeyEvent.KEYCODE_EXPLORER:
            case KeyEvent.KEYCODE_ENVELOPE:
            case KeyEvent.KEYCODE_LEFT_BRACKET:
            case KeyEvent.KEYCODE_RIGHT_BRACKET:
            case KeyEvent.KEYCODE_FOCUS:
            case KeyEvent.KEYCODE_NOTIFICATION:
                return 100;

            default:
                return 0;
        }
    }

    /**
     * Returns 48 through 57, 35 and 42 unchanged and maps every other value to 0; 53 gives 53, and
     * 65 gives 0.
     */
    public static int filterKeyCode(int keyCode)
    {
        switch(keyCode)
        {
            case 48:
                return 48;

            case 49:
                return 49;

            case 50:
                return 50;

            case 51:
                return 51;

            case 52:
                return 52;

            case 53:
                return 53;

            case 54:
                return 54;

            case 55:
                return 55;

            case 56:
                return 56;

            case 57:
                return 57;

            case 35:
                return 35;

            case 42:
                return 42;

            default:
                return 0;
        }
    }
}
