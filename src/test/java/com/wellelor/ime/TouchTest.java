/*
 * Exercises the touch overlay through Host's gestures: touches speak and type keys, horizontal
 * flings move the cursor and read the text, a double tap hides the keyboard, and a one-second hold
 * opens a six-item menu. Tests also cover an editor that gives no extracted text and a change in
 * enabled accessibility services. The host field is assigned in each test because some need a
 * custom editor.
 */
package com.wellelor.ime;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethod;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TouchTest {
    private Host host;

    /** Waits for the 200 ms refresh timer, which runs on a thread of its own. */
    private void refresh() throws InterruptedException {
        // Sleeps in real time because that thread does not follow Robolectric's clock; the idle
        // afterwards runs whatever the timer posted.
        Thread.sleep(300);
        host.idle();
    }

    @Test
    public void touchesSpeakAndTypeKeysAndFlingsMoveTheCursor() throws InterruptedException {
        // A number editor, so keyAt finds the digit keys; the 5 typed first leaves the text as 5.
        host = new Host(InputType.TYPE_CLASS_NUMBER, EditorInfo.IME_ACTION_NONE);
        host.ime.onKey('5', null);
        host.spoken();
        float[] five = host.keyAt('5');
        float[] seven = host.keyAt('7');
        // Sliding from 5 onto 7 speaks each key entered, and lifting types the key under the
        // finger, so only 7 is added.
        host.gesture(100, five[0], five[1], seven[0], seven[1], seven[0], seven[1]);
        assertEquals(asList("5", "7"), host.spoken().subList(0, 2));
        assertEquals("57", host.text());
        // A 20 px wobble that returns to 7 still types 7 on lift.
        host.gesture(100, seven[0], seven[1], seven[0] + 20, seven[1], seven[0], seven[1]);
        assertEquals("577", host.text());

        host.keys.clear();
        // A leftward fling sends DPAD_LEFT, moves the cursor to 0 and reads the whole text after
        // the refresh.
        host.fling(-200, 0);
        refresh();
        assertEquals(0, host.editor.getSelectionStart());
        assertEquals("577", host.lastSpoken());
        // From the end, a rightward fling sends DPAD_RIGHT and appends 已到结尾 to the text read out.
        host.editor.setSelection(3);
        host.fling(200, 0);
        refresh();
        assertEquals("577，已到结尾", host.lastSpoken());
        // 21 and 22 are DPAD_LEFT and DPAD_RIGHT, each as a down then an up.
        assertEquals(asList("0/21", "1/21", "0/22", "1/22"), host.keys);

        host.doubleTap();
        assertFalse(host.ime.isInputViewShown());
    }

    @Test
    public void singleTapActsAsDoubleTapWithTouchExploration() {
        host = new Host(InputType.TYPE_CLASS_TEXT, EditorInfo.IME_ACTION_NONE);
        host.ime.onKey(1, null);
        // With the setting absent, a single tap does not commit, even after 500 ms.
        Settings.Secure.putString(host.app.getContentResolver(), "touch_exploration_enabled", null);
        host.gesture(10, 160, 160, 160, 160);
        host.after(500);
        assertEquals("", host.text());
        // With touch exploration on, one tap commits the first candidate, 的.
        Settings.Secure.putString(host.app.getContentResolver(), "touch_exploration_enabled", "1");
        host.gesture(10, 160, 160, 160, 160);
        assertEquals("的", host.text());
    }

    private ListView menu() {
        // The menu is the latest popup window, with its ListView as the first child of the content
        // view.
        PopupWindow popup = shadowOf(host.app).getLatestPopupWindow();
        return (ListView) ((ViewGroup) popup.getContentView()).getChildAt(0);
    }

    /** Opens the long-press menu and chooses the item at that position. */
    private void choose(int position) {
        host.method.showSoftInput(InputMethod.SHOW_EXPLICIT, null);
        // One point means a finger held down, and 1000 ms of hold time makes it a long press.
        host.gesture(1000, 160, 100);
        ListView items = menu();
        // The menu always has six items, which catches a menu of another length.
        assertEquals(6, items.getAdapter().getCount());
        items.performItemClick(items, position, position);
        host.after(100);
    }

    @Test
    public void longPressMenu() {
        host = new Host(InputType.TYPE_CLASS_TEXT, EditorInfo.IME_ACTION_NONE);
        host.ime.onKey('a', null);
        host.ime.onKey('b', null);
        host.started("");
        // The long press starts the screen-layer service with type 5, shows the menu and hides the
        // keyboard.
        host.gesture(1000, 160, 100);
        Intent layer = host.started("com.wellelor.voiceback.screenlayer.service.BoyHoodScreenLayerService").get(0);
        assertEquals(5, layer.getIntExtra("byhd_screenlayer_type", 0));
        assertTrue(shadowOf(host.app).getLatestPopupWindow().isShowing());
        assertFalse(host.ime.isInputViewShown());
        host.keys.clear();
        // While the menu is up, up and down flings and a double tap reach the editor as DPAD_UP,
        // DPAD_DOWN and DPAD_CENTER (19, 20, 23).
        host.fling(0, -200);
        host.fling(0, 200);
        host.doubleTap();
        host.idle();
        assertEquals(asList("0/19", "1/19", "0/20", "1/20", "0/23", "1/23"), host.keys);
        // Back on the menu lets the screen layer go and stops exploration.
        menu().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(host.ime.keepScreenLayer);
        assertFalse(SoftKeyboard.controller.exploring);

        // Item 0 speaks the text, and item 1 copies it to the clipboard.
        choose(0);
        assertTrue(host.spoken().contains("ab"));
        choose(1);
        ClipboardManager clipboard = (ClipboardManager) host.app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("ab", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Item 3 clears the text before item 2 pastes; the paste brings back the ab copied by item
        // 1, so this order matters.
        choose(3);
        assertEquals("", host.text());
        choose(2);
        assertEquals("ab", host.text());
        // Item 4 turns suggestions off.
        choose(4);
        assertFalse(host.ime.suggestionsEnabled);
    }

    @Test
    public void editorWithoutExtractedTextMovesTheCursorAndReadsNothing() throws InterruptedException {
        // BaseInputConnection built with fullEditor false reports no extracted text, so the input
        // method cannot read what the editor holds.
        host = new Host(InputType.TYPE_CLASS_TEXT, EditorInfo.IME_ACTION_NONE, activity -> new EditText(activity) {
            @Override
            public InputConnection onCreateInputConnection(EditorInfo info) {
                return new BaseInputConnection(this, false);
            }
        });
        host.ime.onKey('a', null);
        host.fling(-200, 0);
        host.fling(200, 0);
        refresh();
        // The typed a reaches the editor as KEYCODE_A down and up. Only the rightward fling
        // produces a key, DPAD_RIGHT; the leftward one produces none.
        assertEquals(asList("0/29", "1/29", "0/22", "1/22"), host.keys);
        host.spoken();
        choose(0);
        // Reading the text through menu item 0 speaks nothing when there is no text to read.
        assertTrue(host.spoken().isEmpty());
    }

    @Test
    public void accessibilityChangeRereadsStateAndDetachesHover() {
        host = new Host(InputType.TYPE_CLASS_TEXT, EditorInfo.IME_ACTION_NONE);
        TouchExplorationController controller = SoftKeyboard.controller;
        // Preset to values that the change below must overwrite, so the assertions show that state
        // was read again.
        controller.accessibilityServiceState = 1;
        controller.hoverListenerAttached = true;
        Settings.Secure.putString(host.app.getContentResolver(), "enabled_accessibility_services", "some.service.package/.Reader");
        // Notifying on the settings URI is what makes the controller read the state again; the
        // idle delivers the callback.
        host.app.getContentResolver().notifyChange(Settings.Secure.getUriFor("enabled_accessibility_services"), null);
        host.idle();
        assertEquals(-1, controller.accessibilityServiceState);
        assertFalse(controller.hoverListenerAttached);

        float[] zero = host.keyAt(0);
        float[] one = host.keyAt(1);
        long now = SystemClock.uptimeMillis();
        host.spoken();
        // Hover events are fed straight to the listener, so they work even though it was detached
        // from the view. Entering key 0 and moving onto key 1 speaks both.
        controller.hoverListener.onHover(null, MotionEvent.obtain(now, now, MotionEvent.ACTION_HOVER_ENTER, zero[0], zero[1], 0));
        controller.hoverListener.onHover(null, MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_HOVER_MOVE, one[0], one[1], 0));
        // Leaving the overlay on key 1 enters that key, which fills the strip with key 1's Braille
        // candidates.
        controller.hoverListener.onHover(null, MotionEvent.obtain(now, now + 300, MotionEvent.ACTION_HOVER_EXIT, one[0], one[1], 0));
        assertEquals(asList("0", "1"), host.spoken().subList(0, 2));
        assertEquals(asList("的", "一", "是", "不", "了", "人"), host.ime.getCandidateView().getCandidates());
    }
}
