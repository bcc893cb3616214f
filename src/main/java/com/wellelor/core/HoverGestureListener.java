/*
 * Turns hover events from the touch-exploration overlay into the keyboard's gesture handling.
 * onHover feeds every hover event to a LegacyGestureDetector, which calls back into this class.
 * Each callback rewrites the event's action to a touch action (down, move or up) and passes it to
 * the KeyboardGestureHandler, so the handler receives hover input as if it were ordinary touches.
 */
package com.wellelor.core;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.wellelor.ime.SoftKeyboard;

public final class HoverGestureListener implements View.OnHoverListener, LegacyGestureListener {
    private SoftKeyboard keyboard;
    private LegacyGestureDetector gestureDetector;
    private KeyboardGestureHandler gestureHandler;
    /**
     * Holds a copy of the most recent down event for other code to read. It is replaced on each
     * onDown.
     */
    public MotionEvent lastEvent;

    public HoverGestureListener(SoftKeyboard ime, KeyboardGestureHandler gestureHandler) {
        this.keyboard = ime;
        this.gestureHandler = gestureHandler;
        gestureDetector = new LegacyGestureDetector(ime, this);
        gestureDetector.setLongPressEnabled();
    }

    @Override
    public final boolean onDown(MotionEvent event) {
        Log.i("Hover", "onDown: " + event);
        if (lastEvent != null) {
            // obtain allocates a new event, so the previous copy is recycled before it is dropped.
            lastEvent.recycle();
        }
        lastEvent = MotionEvent.obtain(event);
        // The copy is taken before the action is rewritten, so lastEvent keeps the original hover
        // action.
        event.setAction(MotionEvent.ACTION_DOWN);
        gestureHandler.onDown(event);
        return true;
    }

    @Override
    public final void onLongPress(MotionEvent event) {
        Log.i("Hover", "onLongPress: " + event);
        gestureHandler.onLongPress(event);
    }

    @Override
    public final boolean onScroll(MotionEvent e1, MotionEvent e2) {
        // Both events are rewritten, although only e2 is passed to the handler.
        e1.setAction(MotionEvent.ACTION_MOVE);
        e2.setAction(MotionEvent.ACTION_MOVE);
        gestureHandler.onScroll(e2);
        return false;
    }

    @Override
    public final boolean onSingleTapUp(MotionEvent event) {
        Log.i("Hover", "onSingleTapUp: " + event);
        return false;
    }

    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2) {
        Log.i("Gesture", "onFling");
        e1.setAction(MotionEvent.ACTION_MOVE);
        e2.setAction(MotionEvent.ACTION_MOVE);
        gestureHandler.onFling(e1, e2);
        return true;
    }

    @Override
    public final boolean onUp(MotionEvent e) {
        Log.i("Hover", "onUp: " + e);
        // onUp passes no event to the handler, so this rewrite only changes the caller's event
        // object.
        e.setAction(MotionEvent.ACTION_UP);
        gestureHandler.onUp();
        return true;
    }

    @Override
    public final boolean onHover(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }
}
