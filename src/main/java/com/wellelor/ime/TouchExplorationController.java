/*
 * Manages two full-screen overlay windows used for touch exploration. The view in hoverView is
 * placed with the touchable, fully transparent params and takes both touches, through
 * ControllerTouchListener and TouchGestureDetector, and hover events, through
 * HoverGestureListener. Hover events are used only while the system's touch-exploration setting is
 * on. touchView is placed with params marked not touchable. A SettingsObserver keeps the hover
 * wiring and the service state in step with settings changes. setTouchExploration adds or removes
 * both windows and announces the new state through a service intent or a broadcast.
 */
package com.wellelor.ime;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.wellelor.core.AccessibilityHelper;
import com.wellelor.core.HoverGestureListener;
import com.wellelor.core.KeyboardGestureHandler;
import com.wellelor.core.TouchGestureDetector;

public final class TouchExplorationController {

    private WindowManager.LayoutParams hoverLayoutParams;
    private WindowManager windowManager;
    private WindowManager.LayoutParams touchLayoutParams;
    public HoverGestureListener hoverListener;
    /**
     * Tracks whether hoverListener is currently set on hoverView, so it is attached or removed
     * only once per change.
     */
    public boolean hoverListenerAttached;
    /**
     * Static, so each new controller replaces it, while SettingsObserver and getViewHeight read it
     * through the class.
     */
    public static View hoverView;
    public static boolean accessibilityActive = false;
    /**
     * Created once and kept across controllers, unlike hoverView, which every constructor
     * replaces.
     */
    public static View touchView;
    TouchGestureDetector gestureDetector;
    ContentObserver settingsObserver;
    /**
     * Result of AccessibilityHelper.getServiceState, either 1 or -1, refreshed by
     * SettingsObserver.
     */
    int accessibilityServiceState;
    public boolean exploring;
    /**
     * True only after setTouchExploration has added the windows, and cleared at the start of every
     * later call. SettingsObserver changes the hover listener only while it is true.
     */
    boolean shown;
    SoftKeyboard keyboard;

    public TouchExplorationController(SoftKeyboard ime) {
        windowManager = null;
        touchLayoutParams = null;
        exploring = false;
        // The observer is created here but registered only further down, after every field it
        // reads has been set.
        settingsObserver = new SettingsObserver(this, new Handler());
        keyboard = ime;
        hoverView = new ImageView(ime);
        if (touchView == null)
            touchView = new ImageView(ime);
        windowManager = (WindowManager) ime.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        touchLayoutParams = new WindowManager.LayoutParams();
        touchLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        // Without FLAG_NOT_TOUCHABLE, and with alpha 0, the window using these params is invisible
        // but still receives touches. hoverView is placed with it.
        touchLayoutParams.flags = touchLayoutParams.flags |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        touchLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        touchLayoutParams.x = 0;
        touchLayoutParams.y = 0;
        touchLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        touchLayoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        touchLayoutParams.format = PixelFormat.TRANSPARENT;
        touchLayoutParams.alpha = 0.0F;
        // The hover path and the touch path each get their own KeyboardGestureHandler instance.
        hoverListener = new HoverGestureListener(ime, new KeyboardGestureHandler(ime));
        gestureDetector = new TouchGestureDetector(ime, new KeyboardGestureHandler(ime));
        accessibilityServiceState = AccessibilityHelper.getServiceState(ime);
        shown = false;
        // The enabled-services list is watched on every release. The touch-exploration setting is
        // watched only below JELLY_BEAN, which is the only case where isTouchExplorationEnabled
        // reads it.
        ime.getContentResolver().registerContentObserver(Settings.Secure.getUriFor(Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES), true, settingsObserver);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
            ime.getContentResolver().registerContentObserver(Settings.Secure.getUriFor(Settings.Secure.TOUCH_EXPLORATION_ENABLED), true, settingsObserver);
        hoverView.setOnTouchListener(new ControllerTouchListener(this));
        hoverLayoutParams = new WindowManager.LayoutParams();
        hoverLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        // touchView is placed with these params. FLAG_NOT_TOUCHABLE lets touches pass through its
        // window.
        hoverLayoutParams.flags = hoverLayoutParams.flags |
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        hoverLayoutParams.gravity = Gravity.CENTER;
        hoverLayoutParams.x = 0;
        hoverLayoutParams.y = 0;
        hoverLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        hoverLayoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        hoverLayoutParams.format = PixelFormat.TRANSPARENT;
        hoverLayoutParams.alpha = 1.0F;
    }

    public static int getViewHeight() {
        // Returns 0 when the view is null; before the first layout, getHeight also returns 0.
        return hoverView != null ? hoverView.getHeight() : 0;
    }

    public final void setTouchExploration(boolean state) {
        // shown is cleared first so that SettingsObserver leaves the hover listener alone while
        // the windows are being added or removed.
        shown = false;
        if (!state) {
            // Both views must already have been added by an earlier true call, because
            // WindowManager.removeView throws for a view that is not attached.
            windowManager.removeView(hoverView);
            windowManager.removeView(touchView);
        } else {
            // The hover listener is set to match the current setting on every show, so a change
            // made while the windows were hidden takes effect here.
            if (AccessibilityHelper.isTouchExplorationEnabled(keyboard)) {
                if (!hoverListenerAttached) {
                    hoverView.setOnHoverListener(hoverListener);
                }
                hoverListenerAttached = true;
            } else if (hoverListenerAttached) {
                hoverView.setOnHoverListener(null);
                hoverListenerAttached = false;
            }
            // touchView is added before hoverView, so hoverView's window sits on top.
            windowManager.addView(touchView, hoverLayoutParams);
            windowManager.addView(hoverView, touchLayoutParams);
            shown = true;
        }
        // Below JELLY_BEAN the state goes to a screen-layer service as type 1 for on and 0 for
        // off. Later releases broadcast it with exploration_state inverted, so the value is true
        // when exploration is being turned off.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            int type = state ? 1 : 0;
            Intent i = new Intent("com.wellelor.voiceback.screenlayer.service.BoyHoodScreenLayerService");
            i.putExtra("byhd_screenlayer_source", keyboard.getPackageName());
            i.putExtra("byhd_screenlayer_type", type);
            keyboard.startService(i);
        } else {
            Intent i = new Intent("com.wellelor.action.TOUCH_EXPLORATION");
            i.putExtra("exploration_state", !state);
            keyboard.sendBroadcast(i);
        }
        // Records the requested state even on the off path, where shown stays false.
        exploring = state;
    }
}
