/*
 * Checks keyboard switching by key code, hardware and volume keys, broadcast key injection and
 * settings, fullscreen completions, and how the input method reacts to editor events. The field
 * initializer runs once per test, because JUnit makes a new instance for each one, so every test
 * starts with a fresh Host.
 */
package com.wellelor.ime;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class KeyboardsTest {
    private final Host host = new Host(InputType.TYPE_CLASS_TEXT, EditorInfo.IME_ACTION_NONE);

    /**
     * Passes null key codes, as a tap on the on-screen key would if it carried no alternates.
     */
    private void key(int code) {
        host.ime.onKey(code, null);
    }

    @Test
    public void otherKeyboardsSwitchTypeAndSpeak() {
        host.spoken();
        // 1002 switches to the English keyboard, whose first key is q.
        key(1002);
        assertEquals(asList("英文键盘"), host.spoken());
        assertEquals("q", host.keyboardShown());
        key('a');
        // One shift press capitalises only the next letter: a then B.
        key(-1);
        key('b');
        assertEquals(asList("大写"), host.spoken());
        // Two shift presses lock capitals, so both c and d come out upper case. Each press speaks
        // 大写 once.
        key(-1);
        key(-1);
        key('c');
        key('d');
        assertEquals("aBCD", host.text());
        assertEquals(asList("大写", "大写"), host.spoken());
        // -2 toggles between letters and symbols; -1 on the symbols keyboard flips to its shifted
        // page, which begins with a full-width comma.
        key(-2);
        assertEquals("!", host.keyboardShown());
        key(-1);
        assertEquals("，", host.keyboardShown());
        key('，');
        key(-1);
        assertEquals("!", host.keyboardShown());
        key(-2);
        assertEquals("q", host.keyboardShown());
        // 1000, 1003 and 1004 choose the symbol, number and Braille keyboards, each speaking its
        // name. The Braille keyboard's first key is 0.
        key(1000);
        key('?');
        key(1003);
        key('7');
        key(1004);
        assertEquals(asList("符号键盘", "数字键盘", "半角盲文"), host.spoken());
        assertEquals("0", host.keyboardShown());
        assertEquals("aBCD，?7", host.text());

        host.spoken();
        // Delete removes the 7. The character now before the cursor, ?, is spoken only after 100
        // ms have passed.
        key(-5);
        host.idle();
        assertEquals("aBCD，?", host.text());
        host.after(100);
        assertEquals(asList("?"), host.spoken());

        key(1);
        // 1001 after Braille key 1 leaves the strip empty.
        key(1001);
        assertEquals(0, host.ime.getCandidateView().getCandidates().size());
    }

    @Test
    public void hardwareKeys() {
        host.press(KeyEvent.KEYCODE_A);
        // Alt+Space inserts text through a task that is posted to the main looper, hence the idle
        // before the check.
        host.dispatch(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SPACE, 0, KeyEvent.META_ALT_ON));
        host.idle();
        assertEquals("aandroid", host.text());
        key(1);
        // With Braille candidates pending, hardware delete clears them and keeps the text.
        host.press(KeyEvent.KEYCODE_DEL);
        assertEquals(0, host.ime.getCandidateView().getCandidates().size());
        assertEquals("aandroid", host.text());

        host.keys.clear();
        // KEYCODE_VOLUME_DOWN is 25. A single press is held back, and only after 600 ms is it
        // forwarded to the editor as down then up.
        host.press(KeyEvent.KEYCODE_VOLUME_DOWN);
        assertTrue(host.keys.isEmpty());
        host.after(600);
        assertEquals(asList("0/25", "1/25"), host.keys);
        host.started("");
        // Two quick presses are not forwarded. Instead they start the screen-layer service with
        // type 2 and code 4; the drain just before removes older starts.
        host.press(KeyEvent.KEYCODE_VOLUME_DOWN);
        host.press(KeyEvent.KEYCODE_VOLUME_DOWN);
        Intent layer = host.started("com.wellelor.voiceback.screenlayer.service.BoyHoodScreenLayerService").get(0);
        assertEquals(2, layer.getIntExtra("byhd_screenlayer_type", 0));
        assertEquals(4, layer.getIntExtra("byhd_screenlayer_code", 0));

        // Back hides the keyboard and also stops touch exploration.
        host.press(KeyEvent.KEYCODE_BACK);
        assertFalse(host.ime.isInputViewShown());
        assertFalse(SoftKeyboard.controller.exploring);
    }

    @Test
    public void broadcastsInjectKeysAndSwitchHotKeys() {
        // key_code_info is "action/keyCode": 0/29 and 1/29 are down and up of KEYCODE_A, which
        // types a.
        host.app.sendBroadcast(new Intent("com.wellelor.action.KEY_INJECTION").putExtra("key_code_info", "0/29"));
        host.app.sendBroadcast(new Intent("com.wellelor.action.KEY_INJECTION").putExtra("key_code_info", "1/29"));
        host.idle();
        assertEquals(asList("0/29", "1/29"), host.keys);
        assertEquals("a", host.text());

        // setting_value is a string, and "false" or "true" sets hotKey accordingly.
        host.app.sendBroadcast(new Intent("com.wellelor.action.SETTING_CHANGE")
                .putExtra("setting_item", "hot_key").putExtra("setting_value", "false"));
        host.idle();
        assertFalse(host.ime.hotKey);
        host.app.sendBroadcast(new Intent("com.wellelor.action.SETTING_CHANGE")
                .putExtra("setting_item", "hot_key").putExtra("setting_value", "true"));
        host.idle();
        assertTrue(host.ime.hotKey);
    }

    @Test
    @Config(qualifiers = "land")
    public void fullscreenCompletionsShowAndCommit() {
        Host host = new Host(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE,
                EditorInfo.IME_ACTION_NONE, activity -> new EditText(activity) {
                    @Override
                    public void onCommitCompletion(CompletionInfo completion) {
                        append(completion.getText());
                    }
                });
        host.startInput();
        host.ime.onDisplayCompletions(new CompletionInfo[] {
                new CompletionInfo(1, 0, "hello"), new CompletionInfo(2, 1, "help")});
        assertEquals(asList("hello", "help"), host.ime.getCandidateView().getCandidates());
        // Three rightward flings over two completions leave help as the last one spoken.
        for (int i = 0; i < 3; i++) {
            host.fling(200, 0);
        }
        assertEquals("help", host.lastSpoken());
        // keyboardView is private, so it is read by reflection to swipe on it directly.
        View keyboard = ReflectionHelpers.getField(host.ime, "keyboardView");
        long now = SystemClock.uptimeMillis();
        // A rightward swipe across the keyboard from x 10 to 400 commits hello, the first
        // completion, through onCommitCompletion.
        keyboard.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 20, 0));
        keyboard.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 200, 20, 0));
        keyboard.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, 400, 20, 0));
        assertEquals("hello", host.text());
    }

    @Test
    public void editorEvents() {
        // Leaves composing text in the editor, then Braille key 1 builds candidates on top of it.
        host.connection.setComposingText("ab", 1);
        key(1);
        // A selection update that moves the cursor finishes composing; -1 means no composing span
        // is left.
        host.ime.onUpdateSelection(2, 2, 0, 0, 0, 2);
        assertEquals(-1, BaseInputConnection.getComposingSpanStart(host.editor.getText()));

        // Hiding the window stops exploration and clears the candidate strip.
        host.ime.hideWindow();
        assertFalse(SoftKeyboard.controller.exploring);
        assertEquals(0, host.ime.getCandidateView().getCandidates().size());

        // Even with English chosen before, a datetime editor restarts input on the keyboard whose
        // first key is 0.
        key(1002);
        host.editor.setInputType(InputType.TYPE_CLASS_DATETIME);
        host.startInput();
        assertEquals("0", host.keyboardShown());
    }
}
