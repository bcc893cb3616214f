/*
 * Checks what startup produces: which keyboard and enter key appear for each editor type and
 * action, that both overlay views are added to the window manager, and that exploration begins. It
 * also checks the JNIUtil and accessibility state after startup, and the launcher's update dialog
 * and buttons.
 */
package com.wellelor.ime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.provider.Settings;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;

import com.wellelor.core.AccessibilityHelper;
import com.wellelor.jni.JNIUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    /**
     * Returns the key whose first code is 10, or null when the keyboard has none. A null makes the
     * callers' label checks throw.
     */
    private static Keyboard.Key enterKey(Host host) {
        for (Keyboard.Key key : host.ime.getCurrentKeyboard().getKeys()) {
            if (key.codes[0] == 10) {
                return key;
            }
        }
        return null;
    }

    @Test
    public void keyboardComesUpForTheEditor() {
        // A text editor starts on the keyboard whose first key is 0. The GO action labels the
        // enter key 前往.
        Host host = new Host(InputType.TYPE_CLASS_TEXT, EditorInfo.IME_ACTION_GO);
        assertEquals("0", host.keyboardShown());
        assertEquals("前往", enterKey(host).label.toString());
        assertTrue(SoftKeyboard.controller.exploring);
        // Both overlays must be attached to the window manager for touches and hovers to reach the
        // controller.
        WindowManager wm = (WindowManager) host.app.getSystemService(Context.WINDOW_SERVICE);
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
        assertTrue(views.contains(TouchExplorationController.hoverView));
        assertTrue(views.contains(TouchExplorationController.touchView));

        host.editor.setImeOptions(EditorInfo.IME_ACTION_SEND);
        // Each options change needs startInput again, since the keyboard reads the EditorInfo only
        // when input starts.
        host.startInput();
        assertEquals("发送", enterKey(host).label.toString());
        host.editor.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        host.startInput();
        assertEquals("下一项", enterKey(host).label.toString());
        // For search the enter key gets an icon and no label.
        host.editor.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        host.startInput();
        assertNull(enterKey(host).label);
        assertNotNull(enterKey(host).icon);

        // A phone editor gets the keyboard whose first key is 1. DONE is shown as an icon.
        host.editor.setInputType(InputType.TYPE_CLASS_PHONE);
        host.editor.setImeOptions(EditorInfo.IME_ACTION_DONE);
        host.startInput();
        assertEquals("1", host.keyboardShown());
        assertNull(enterKey(host).label);
        assertNotNull(enterKey(host).icon);

        // A separate Host shows that datetime editors also get the keyboard whose first key is 0.
        Host date = new Host(InputType.TYPE_CLASS_DATETIME, EditorInfo.IME_ACTION_NONE);
        assertEquals("0", date.keyboardShown());
    }

    @Test
    public void signatureCheckRefuses() {
        // Set to 0 before startup, so the value checked afterwards was written during it.
        JNIUtil.type = 0;
        Host host = new Host(InputType.TYPE_CLASS_TEXT, EditorInfo.IME_ACTION_NONE);
        assertTrue(JNIUtil.type < -2);
        // With the fake reader listed as an enabled service, getServiceState reports -1.
        Settings.Secure.putString(host.app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                Host.SCREEN_READER + "/.Reader");
        assertEquals(-1, AccessibilityHelper.getServiceState(host.ime));
    }

    @Test
    public void launcherOpensSettingsAndPickerAndOffersUpdate() {
        Context app = RuntimeEnvironment.getApplication();
        // Seeds a stored version_code of 2 before the launcher starts, and a dialog is then shown
        // once the main looper runs.
        app.getSharedPreferences("umeng_update", 0).edit().putInt("version_code", 2).commit();
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(launcher.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());

        launcher.findViewById(R.id.setting).performClick();
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, shadowOf(launcher).getNextStartedActivity().getAction());
        // No result is asserted here; the click only has to complete without throwing.
        launcher.findViewById(R.id.selete_default).performClick();
    }
}
