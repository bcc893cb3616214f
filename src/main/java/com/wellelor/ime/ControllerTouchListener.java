package com.wellelor.ime;

import android.view.MotionEvent;
import android.view.View;

final class ControllerTouchListener implements View.OnTouchListener {
    final TouchExplorationController controller;

    ControllerTouchListener(TouchExplorationController touchexplorationcontroller)
    {
        controller = touchexplorationcontroller;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event)
    {
        return controller.gestureHandler.onDown(event);
    }
}
