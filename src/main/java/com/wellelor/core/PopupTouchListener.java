/*
 * Closes the popup menu on any press that lands on the container around the list. It returns
 * false, so the event still goes to other handlers.
 */
package com.wellelor.core;

import android.view.MotionEvent;
import android.view.View;

final class PopupTouchListener implements View.OnTouchListener {

    final PopupMenu owner;

    PopupTouchListener(PopupMenu owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            owner.dismiss();
        }
        return false;
    }
}
