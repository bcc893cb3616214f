package com.wellelor.ime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;

import com.wellelor.jni.JNIUtil;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    @Test
    public void textFieldGetsBrailleKeyboardAndOverlay() {
        Host host = new Host(InputType.TYPE_CLASS_TEXT, EditorInfo.IME_ACTION_GO);
        assertEquals("0", host.ime.currentKeyboard.getKeys().get(0).label.toString());
        assertTrue(SoftKeyboard.controller.exploring);
        WindowManager wm = (WindowManager) host.app.getSystemService(Context.WINDOW_SERVICE);
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
        assertTrue(views.contains(TouchExplorationController.hoverView));
        assertTrue(views.contains(TouchExplorationController.touchView));
    }
}
