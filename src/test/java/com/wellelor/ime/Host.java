/*
 * Simulates the system side of an input method session under Robolectric. The constructor resets
 * the static state left by an earlier Host and installs a fake screen-reader package that shares
 * this app's signature. It then builds a focused activity holding the editor, creates
 * SoftKeyboard, and goes through attachToken, startInput and showSoftInput in that order. Last, it
 * lays out the hover overlay. The remaining methods produce touches, hardware keys and clock
 * advances, or drain the recorded service intents to report speech and screen-layer requests.
 * Every drain is destructive, so each call reports only what happened since the previous one.
 */
package com.wellelor.ime;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethod;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/** Plays Android's part for the input method: the screen reader, a window token and an editor. */
public final class Host {
    /**
     * Package name given to the fake screen reader, also used by tests that list it among enabled
     * accessibility services.
     */
    public static final String SCREEN_READER = "some.service.package";

    /** Android lets apps that target SDK 20 or below start services by action. */
    @Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
    public static class ImplicitServices extends ShadowContextImpl {
        @Implementation
        @Override
        protected void validateServiceIntent(Intent service) {
        }
    }

    /** The host attaches the input method's window token itself (InputMethod.attachToken). */
    @Implements(className = "android.window.WindowProviderService", isInAndroidSdk = false)
    public static class NoWindowToken extends ShadowService {
        @Implementation
        protected void attachToWindowToken(IBinder token) {
        }
    }

    /** The system answers an input method's request to hide itself by hiding its window. */
    @Implements(InputMethodService.class)
    public static class HideSelf extends NoWindowToken {
        @RealObject
        InputMethodService service;

        @Implementation
        protected void requestHideSelf(int flags, int reason) {
            service.hideWindow();
        }
    }

    /**
     * Robolectric's application for the current test. A new one is created per test, so
     * preferences and settings do not leak between tests.
     */
    public final Application app = RuntimeEnvironment.getApplication();
    public SoftKeyboard ime;
    public InputMethod method;
    public EditText editor;
    public InputConnection connection;
    /** The key events that reached the editor, as "action/keyCode". */
    public final List<String> keys = new ArrayList<>();

    public Host(int inputType, int imeOptions) {
        this(inputType, imeOptions, EditText::new);
    }

    /** Starts the input method as the system does, for an editor of the given type and options. */
    public Host(int inputType, int imeOptions, Function<Activity, EditText> editorOf) {
        // These statics persist across Host instances and would otherwise carry the previous input
        // method's controller and overlay views into this one.
        SoftKeyboard.controller = null;
        TouchExplorationController.touchView = null;
        TouchExplorationController.hoverView = null;
        // Starts each Host with touch exploration off; tests turn it on when they need it.
        Settings.Secure.putString(app.getContentResolver(), "touch_exploration_enabled", "0");
        // The screen reader is installed with this app's signature; its settings are readable.
        Signature signature = new Signature("0123456789abcdef");
        PackageManager pm = app.getPackageManager();
        // Gives this app the same single signature as the reader, so any signature comparison
        // between the two packages finds a match.
        shadowOf(pm).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[] {signature};
        PackageInfo reader = new PackageInfo();
        reader.packageName = SCREEN_READER;
        reader.applicationInfo = new ApplicationInfo();
        reader.applicationInfo.packageName = SCREEN_READER;
        reader.applicationInfo.dataDir = app.getDir(SCREEN_READER, 0).getPath();
        // Ties in with ImplicitServices, which skips the explicit-intent check that newer targets
        // require.
        reader.applicationInfo.targetSdkVersion = 20;
        reader.signatures = new Signature[] {signature};
        shadowOf(pm).installPackage(reader);

        // An editor in a focused window, as the app being typed into has it.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().windowFocusChanged(true).get();
        editor = editorOf.apply(activity);
        activity.setContentView(editor);
        // Records every key event that reaches the editor. Returning false lets the editor still
        // handle the key, so recorded keys also change the text.
        editor.setOnKeyListener((view, code, event) -> {
            keys.add(event.getAction() + "/" + code);
            return false;
        });
        editor.setInputType(inputType);
        editor.setImeOptions(imeOptions);

        ime = Robolectric.buildService(SoftKeyboard.class).create().get();
        method = ime.onCreateInputMethodInterface();
        // The token must be attached before input starts, because input method windows need one.
        method.attachToken(new Binder());
        editor.requestFocus();
        startInput();
        method.showSoftInput(InputMethod.SHOW_EXPLICIT, null);
        // Runs the work posted during startup, such as showing the overlays, before the overlay is
        // laid out below.
        idle();
        // The window manager lays the overlay out at the screen's size.
        DisplayMetrics screen = app.getResources().getDisplayMetrics();
        // Without this layout the overlay has zero size, and touches and keyAt coordinates would
        // not map onto keys.
        TouchExplorationController.hoverView.layout(0, 0, screen.widthPixels, screen.heightPixels);
    }

    /** Binds the editor as the system does when it gains focus. */
    public void startInput() {
        EditorInfo info = new EditorInfo();
        // A fresh EditorInfo is filled from the editor's current input type and options, so tests
        // can change those and call this again to restart input.
        connection = editor.onCreateInputConnection(info);
        method.startInput(connection, info);
    }

    /**
     * A finger on the overlay: down at the first point, moving through the others and up at the
     * last (a single point is a finger that stays down), step ms apart.
     */
    public void gesture(int step, float... points) {
        View overlay = TouchExplorationController.hoverView;
        long start = SystemClock.uptimeMillis();
        // Points come in x,y pairs; a trailing odd value is ignored.
        int n = points.length / 2;
        for (int i = 0; i < n; i++) {
            // The first point is always a down, so a single point gives only ACTION_DOWN; two
            // points give down then up.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == n - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            overlay.dispatchTouchEvent(MotionEvent.obtain(start, start + i * step, action, points[2 * i], points[2 * i + 1], 0));
        }
        // Advances the clock past the gesture so timers keyed to its duration can fire. Example:
        // fling(200, 0) sends (160,160) at 0 ms, (260,160) at 10 ms and (360,160) at 20 ms, then
        // lets 30 ms pass.
        after(n * step);
    }

    /** A fast swipe across the middle of the overlay, dx to the right. */
    public void fling(float dx, float dy) {
        gesture(10, 160, 160, 160 + dx / 2, 160 + dy / 2, 160 + dx, 160 + dy);
    }

    public void doubleTap() {
        // Two down-up pairs at the same spot, each followed by 20 ms of idle time.
        gesture(10, 160, 160, 160, 160);
        gesture(10, 160, 160, 160, 160);
    }

    /** Where the key with that code lies on the overlay, which covers the screen. */
    public float[] keyAt(int code) {
        Keyboard keyboard = ime.getCurrentKeyboard();
        for (Keyboard.Key key : keyboard.getKeys()) {
            if (key.codes[0] == code) {
                // The keyboard sits at the bottom of the overlay. With an 800 px overlay and a 300
                // px keyboard, a key at y 0 and 60 px high has its centre at 500 + 30 = 530.
                int top = TouchExplorationController.hoverView.getHeight() - keyboard.getHeight();
                return new float[] {key.x + key.width / 2, top + key.y + key.height / 2};
            }
        }
        // Thrown when the shown keyboard has no key whose first code matches.
        throw new IllegalArgumentException("no key " + code);
    }

    /** Hands a hardware key event to the input method as the system does. */
    public boolean dispatch(KeyEvent event) {
        // Passing the input method's dispatcher state lets it track held and long-pressed keys, as
        // the system's own dispatch does.
        return event.dispatch(ime, ime.getKeyDispatcherState(), ime);
    }

    /** A press and release of a hardware key. */
    public void press(int keyCode) {
        dispatch(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        dispatch(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    public void idle() {
        // Runs only tasks already due; the clock does not move.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets that much time pass on the main thread. */
    public void after(int millis) {
        // Moves the main looper's clock forward and runs every task that falls due on the way.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The intents sent to other programs' services since the last call, with the given action. */
    public List<Intent> started(String action) {
        List<Intent> found = new ArrayList<>();
        Intent intent;
        // Every recorded service start is consumed, including those with other actions, so
        // started("") simply empties the record.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (action.equals(intent.getAction())) {
                found.add(intent);
            }
        }
        return found;
    }

    /** The texts sent to speech since the last call. */
    public List<String> spoken() {
        List<String> texts = new ArrayList<>();
        for (Intent intent : started("com.wellelor.service.tts")) {
            // Intents with the speech action but without text are skipped.
            if (intent.hasExtra("byhd_tts_text")) {
                texts.add(intent.getStringExtra("byhd_tts_text"));
            }
        }
        return texts;
    }

    /** The last text sent to speech; the others since the last call are dropped. */
    public String lastSpoken() {
        List<String> texts = spoken();
        // Throws IndexOutOfBoundsException if nothing was spoken since the last drain.
        return texts.get(texts.size() - 1);
    }

    /** The first key's label of the keyboard shown, which tells the keyboards apart. */
    public String keyboardShown() {
        // Fails with a NullPointerException when the first key has an icon and no label.
        return ime.getCurrentKeyboard().getKeys().get(0).label.toString();
    }

    public String text() {
        return editor.getText().toString();
    }
}
