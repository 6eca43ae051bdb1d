package com.opera.bream;

import android.graphics.Point;
import android.os.Build;
import android.view.MotionEvent;

import com.opera.common.logging.LogCategory;
import com.opera.common.logging.LogLevel;
import com.opera.bream.jni.NativeBridge;
import com.opera.core.EmbeddedMultimediaPlayer;
import com.opera.plugins.OperaPluginManager;

import java.util.Map;

/**
 * MultiTouchInputHandler replaces the default InputEventHandler and is to be
 * used when dealing with a MultiTouch-capable device/events.
 *
 */
public final class MultiTouchInputHandler extends InputEventHandler {
    // Map an id for every active touch
    private PointerTracker pointerTracker;

    // Keep reference to the appropriate pinch-zoom handling routine
    private TouchHandler pinchDetector = null;

    /**
     * Create a new InputEventHandler with MultiTouch capabilities, handling
     * both single and multi-touch events
     */
    MultiTouchInputHandler() {
        super();
        this.pointerTracker = new PointerTracker(this);

        // API 8 and later use PinchZoomHandler; older versions use TwoFingerGestureHandler.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            pinchDetector = new PinchZoomHandler();
            LogCategory.DISPLAY.log(LogLevel.DEBUG, "Using ScaleGestureDetector");
        } else {
            pinchDetector = new TwoFingerGestureHandler();
            LogCategory.DISPLAY.log(LogLevel.DEBUG, "Using an old pinch zoom approach!");
        }
    }

    @Override
    public boolean handleTouch(MotionEvent event) {
        // Let the pinch detector look at the touch first
        pinchDetector.handleTouch(event);

        int pointersCount = event.getPointerCount();
        int rawAction = event.getAction() & MotionEvent.ACTION_MASK;
        int javaAction = mapAction(rawAction);

        // If we're about to send one touch only,
        // let the pinch detector advance
        if (pointersCount == 1 ||
        // Or if one of two pointers is lifted
                (pointersCount == 2 && javaAction == 2)) {
            pinchDetector.tick();
        }

        // Check for the plugin action
        if (pointersCount == 1) {
            // Only single-pointer events reach plugins. Unlike the base class, no synthetic down
            // is sent after a plugin lets go.
            pluginConsumed = OperaPluginManager.getInstance(null).handleTouchEvent(event);
            if (pluginConsumed) {
                return true;
            }
        }

        // Interpret the action from the given event
        switch (javaAction) {
            // Moves are sent per pointer, and only for pointers whose position changed. An unknown
            // pointer is registered and its move is still sent.
            case 1:

                // Pass through the event to every pointer
                for (int i = 0; i < pointersCount; i++) {
                    int pointerId = event.getPointerId(i),
                        ptrX = (int)event.getX(i),
                        ptrY = (int)event.getY(i);

                    Integer ptrId = pointerId;

                    boolean eventPassed = false;

                    // Handle the possibility that the event has been lost somehow
                    if (!pointerTracker.isRegistered(ptrId)) {
                        LogCategory.USER_EVENT.log(LogLevel.WARNING, "Got POINTER_MOVE on not registered pointer ID.");
                        pointerTracker.register(ptrId, ptrX, ptrY);
                        eventPassed = true;
                    } else {
                        // Otherwise, just update the position
                        eventPassed = pointerTracker.updatePosition(ptrId, ptrX, ptrY);
                    }

                    // Send out the event to the opera core
                    if (eventPassed) {
                        NativeBridge.a(javaAction, ptrX, ptrY, 0, (int)event.getEventTime(), pointerId);
                    }
                }
                break;

            // For pointer down and up events bits 8 to 15 of the action
            // carry the index of the pointer
            case 0:
            case 2:

                // Let the embedded media player see the event
                EmbeddedMultimediaPlayer.dispatchTouchEvent(event);

                // The index is read from getAction(), because rawAction already had its pointer
                // bits masked off. For example, action 0x0105 is POINTER_DOWN for index 1.
                int eventPointerIndex;
                if (rawAction == MotionEvent.ACTION_POINTER_DOWN || rawAction == MotionEvent.ACTION_POINTER_UP) {
                    // Index of the subordinate pointer triggering the event
                    // Extract from rawAction the bits
                    // 00000000 00000000 11111111 00000000
                    eventPointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
                } else {
                    // If it's not a subordinate, assign always zero
                    eventPointerIndex = 0;
                }

                // Retrieve the id associated to the singular event
                int pointerId = event.getPointerId(eventPointerIndex),
                // Retrieve the screen x,y of the singular event
                eventX = (int)event.getX(eventPointerIndex),
                        eventY = (int)event.getY(eventPointerIndex);

                // Send and track the event as usual
                NativeBridge.a(javaAction, eventX, eventY, 0, (int)event.getEventTime(), pointerId);

                // Try to track the pointerId to the hashset
                Integer ptrId = pointerId;

                // Native already got this down or up, so a duplicate down or an unknown up is
                // still sent; only the tracking is skipped.
                if (javaAction == 0) {
                    // If the pointer is already registered, there must have occurred some problem - skip the event
                    if (pointerTracker.isRegistered(ptrId)) {
                        LogCategory.USER_EVENT.log(LogLevel.WARNING, "Got POINTER_DOWN on already registered pointer ID.");
                        // A repeated down only refreshes the stored position.
                        pointerTracker.updatePosition(ptrId, eventX, eventY);
                        break;
                    }

                    // Otherwise add to the hashset
                    pointerTracker.register(ptrId, eventX, eventY);
                } else {
                    // If there is no such pointer to the hashset, something went wrong
                    if (!pointerTracker.isRegistered(ptrId)) {
                        LogCategory.USER_EVENT.log(LogLevel.WARNING, "Got POINTER_UP on not registered pointer ID.");
                        break;
                    }

                    pointerTracker.unregister(ptrId);
                }
                break;

            // Only ACTION_CANCEL does anything here; other unmapped actions, such as
            // ACTION_OUTSIDE, are dropped.
            default:
                // On cancel release every pointer registered to the hash
                if (rawAction == MotionEvent.ACTION_CANCEL) {
                    // Send a touch up for every registered pointer
                    LogCategory.DISPLAY.log(LogLevel.DEBUG, "Got ACTION_CANCEL, unregistering all active point ids.");
                    // Each up uses the pointer's last tracked position, not the cancel event's
                    // coordinates.
                    for (Map.Entry<Integer, Point> i : pointerTracker.getPositions().entrySet()) {
                        NativeBridge.a(2, i.getValue().x, i.getValue().y, 0, (int)event.getEventTime(), i.getKey());
                    }
                    // Clear every pointer
                    pointerTracker.clear();
                }
                break;
        }

        return true;
    }
}
