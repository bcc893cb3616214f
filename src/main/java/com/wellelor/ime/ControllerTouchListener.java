/*
 * Passes every touch on the controller's hover view to its TouchGestureDetector's onDown. The
 * value that call returns decides whether the touch is consumed.
 */
package com.wellelor.ime;

import android.view.MotionEvent;
import android.view.View;

final class ControllerTouchListener implements View.OnTouchListener {
    final TouchExplorationController controller;

    ControllerTouchListener(TouchExplorationController controller)
    {
        this.controller = controller;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event)
    {
        return controller.gestureDetector.onDown(event);
    }
}
