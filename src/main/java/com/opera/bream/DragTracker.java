/*
 * Tracks one drag gesture and forwards it to NativeBridge.a as phase 0 for start, 1 for move and 2
 * for end, with the start point fixed at start. A second start while active changes nothing, and
 * end while inactive does nothing.
 */
package com.opera.bream;

import com.opera.bream.jni.NativeBridge;

final class DragTracker {
    private boolean active = false;

    private int startX = -100;
    private int startY = -100;

    private int lastY = -100;

    public final boolean isActive() {
        return active;
    }

    public final int getLastY() {
        return lastY;
    }

    public final boolean start(int x, int y, int dragY, int time) {
        if (active)
            return true;

        startX = x;
        startY = y;
        lastY = dragY;

        NativeBridge.a(0, startX, startY, dragY, time);
        active = true;

        return active;
    }

    public final boolean move(int dragY, int time) {
        if (active) {
            final int drawMargin = 4;
            // Moves under 4 pixels from the last forwarded y are dropped: with lastY 100, a move
            // to 103 is dropped and a move to 104 is sent and becomes the new lastY.
            if (Math.abs(dragY - lastY) >= drawMargin)
            {
                lastY = dragY;
                NativeBridge.a(1, startX, startY, dragY, time);
            }
        }

        return true;
    }

    public final void end(int dragY, int time) {
        if (active)
        {
            active = false;
            NativeBridge.a(2, startX, startY, dragY, time);
        }
    }

}
