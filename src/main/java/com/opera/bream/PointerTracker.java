/*
 * Keeps the set of active pointer ids and the last position for each id for
 * MultiTouchInputHandler. That handler registers pointers on down, updates them on move,
 * unregisters them on up and clears them on cancel. Each mutator changes both collections together
 * so they stay in step.
 */
package com.opera.bream;

import android.graphics.Point;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

final class PointerTracker {
    final MultiTouchInputHandler owner;

    // Map an id for every active touch
    private Set<Integer> activePointers;
    private Map<Integer, Point> pointerPositions;

    PointerTracker(MultiTouchInputHandler multiTouch) {
        this.owner = multiTouch;
        activePointers = new HashSet<Integer>();
        pointerPositions = new HashMap<Integer, Point>();
    }

    public boolean isRegistered(Integer pointerId) {
        return activePointers.contains(pointerId);
    }

    public void register(Integer pointerId, int x, int y) {
        activePointers.add(pointerId);
        pointerPositions.put(pointerId, new Point(x, y));
    }

    /**
     * @return True if the pointer position changed, false otherwise
     */
    public boolean updatePosition(Integer pointerId, int x, int y) {
        boolean changed = false;

        Point currentPosition = pointerPositions.get(pointerId);
        // The id must be registered. Example: at (10,20), an update to (10,20) returns false, and
        // an update to (11,20) changes the stored point and returns true.
        if (currentPosition.x != x || currentPosition.y != y) {
            // Ok, update this position!
            pointerPositions.get(pointerId).x = x;
            pointerPositions.get(pointerId).y = y;
            changed = true;
        }

        return changed;
    }

    public void unregister(Integer pointerId) {
        activePointers.remove(pointerId);
        pointerPositions.remove(pointerId);
    }

    public Map<Integer, Point> getPositions() {
        // Returns the live map, not a copy.
        return pointerPositions;
    }

    public void clear() {
        activePointers.clear();
        pointerPositions.clear();
    }
}
