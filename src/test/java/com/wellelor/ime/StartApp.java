/*
 * Prints, rather than asserts, what the input method shows and says. The first line is each key's
 * first code and label on the starting keyboard, then the speech from startup. Next comes one line
 * per key code from the keys property, each pressed through onKey with a looper idle. Last are the
 * labels of the launcher's two buttons.
 */
package com.wellelor.ime;

import android.inputmethodservice.Keyboard;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the input method for a text field and the launcher under Robolectric, and prints what
 * they show and say. With -Dkeys=c1,c2,... it presses those key codes. Run it as the README says.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        Host host = new Host(InputType.TYPE_CLASS_TEXT, EditorInfo.IME_ACTION_NONE);
        StringBuilder keys = new StringBuilder();
        // Reads the currentKeyboard field directly instead of calling the getter.
        for (Keyboard.Key key : host.ime.currentKeyboard.getKeys()) {
            keys.append(' ').append(key.codes[0]).append('=').append(key.label);
        }
        System.out.println("keyboard:" + keys);
        System.out.println("spoken: " + host.spoken());
        String pressed = System.getProperty("keys", "");
        // Splitting an empty string yields one empty element, which parseInt would reject, so an
        // unset property means no presses. A non-numeric entry throws NumberFormatException and
        // ends the run.
        for (String code : pressed.isEmpty() ? new String[0] : pressed.split(",")) {
            host.ime.onKey(Integer.parseInt(code.trim()), null);
            // Runs any work the key posted, so the printed candidates, text and speech include it.
            host.idle();
            System.out.println("key " + code + ": candidates " + host.ime.getCandidateView().getCandidates()
                    + ", editor \"" + host.text() + "\", spoken " + host.spoken());
        }
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("launcher: [" + ((Button) launcher.findViewById(R.id.setting)).getText() + "] ["
                + ((Button) launcher.findViewById(R.id.selete_default)).getText() + "]");
    }
}
