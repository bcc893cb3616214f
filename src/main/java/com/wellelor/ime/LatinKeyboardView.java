/*
 * Keyboard view that gives a long press on the cancel key its own key code.
 */
package com.wellelor.ime;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;

public class LatinKeyboardView extends KeyboardView {

    public LatinKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public LatinKeyboardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected boolean onLongPress(Keyboard.Key key) {
        // A long press on the cancel key sends code -100 to the action listener with no key codes
        // and consumes the press. Every other key keeps the default long-press behaviour.
        if (key.codes[0] == Keyboard.KEYCODE_CANCEL) {
            getOnKeyboardActionListener().onKey(-100, null);
            return true;
        } else {
            return super.onLongPress(key);
        }
    }
}
