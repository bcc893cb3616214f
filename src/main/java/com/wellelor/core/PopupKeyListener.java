/*
 * Closes the popup menu when the back key or menu key is pressed while its list has key focus.
 */
package com.wellelor.core;

import android.view.KeyEvent;
import android.view.View;

final class PopupKeyListener implements View.OnKeyListener {

    final PopupMenu owner;

    PopupKeyListener(PopupMenu owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_MENU:
                owner.dismiss();
                break;
            default:
                break;
            }
        }
        // Returns false even after dismissing, so the key event still reaches any other handlers.
        return false;
    }
}
