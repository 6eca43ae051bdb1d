package com.opera.bream;

// Translates Android key codes into the engine's key codes.
final class KeyMapper
{
    /**
     * Android d-pad left, right, up and down (21, 22, 19, 20) map to 2, 5, 1, 6. Center and Enter
     * (23, 66) both map to 8.
     */
    public static int mapKeyCode(int keyCode)
    {
        switch(keyCode)
        {
            case 21:
                return 2;

            case 22:
                return 5;

            case 19:
                return 1;

            case 20:
                return 6;

            case 23:
            case 66:
                return 8;

            case 67:
                return -6;

            case 82:
                return -11;

            case 84:
                return -13;

            case 4:
                return -5;

            case 2:
                return -2;

            case 1:
                return -1;

            // The engine values for 18 and 17 (35, 42) are ones filterKeyCode lets through.
            case 18:
                return 35;

            case 17:
                return 42;

            // Listed keys share 100. Any unlisted key gives 0, so callers can tell the two apart.
            case 0:
            case 3:
            case 5:
            case 6:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 57:
            case 58:
            case 59:
            case 60:
            case 61:
            case 63:
            case 64:
            case 65:
            case 71:
            case 72:
            case 80:
            case 83:
                return 100;

            default:
                return 0;
        }
    }

    /**
     * Passes 48–57, 35 and 42 through unchanged and returns 0 for everything else.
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
