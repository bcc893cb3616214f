package com.wellelor.ime;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethod;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowService;

import java.util.ArrayList;
import java.util.List;

/** Plays Android's part for the input method: the screen reader, a window token and an editor. */
public final class Host {
    public static final String SCREEN_READER = "some.service.package";

    /** Android lets apps that target SDK 20 or below start services by action. */
    @Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
    public static class ImplicitServices extends ShadowContextImpl {
        @Implementation
        @Override
        protected void validateServiceIntent(Intent service) {
        }
    }

    @Implements(className = "android.window.WindowProviderService", isInAndroidSdk = false)
    public static class NoWindowToken extends ShadowService {
        @Implementation
        protected void attachToWindowToken(IBinder token) {
        }
    }

    public final Application app = RuntimeEnvironment.getApplication();
    public SoftKeyboard ime;
    public InputMethod method;
    public EditText editor;
    public InputConnection connection;

    /** Starts the input method as the system does, for an editor of the given type and options. */
    public Host(int inputType, int imeOptions) {
        SoftKeyboard.controller = null;
        TouchExplorationController.touchView = null;
        TouchExplorationController.hoverView = null;
        Settings.Secure.putString(app.getContentResolver(), "touch_exploration_enabled", "0");
        Signature signature = new Signature("0123456789abcdef");
        PackageManager pm = app.getPackageManager();
        shadowOf(pm).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[] {signature};
        PackageInfo reader = new PackageInfo();
        reader.packageName = SCREEN_READER;
        reader.applicationInfo = new ApplicationInfo();
        reader.applicationInfo.packageName = SCREEN_READER;
        reader.applicationInfo.dataDir = app.getDir(SCREEN_READER, 0).getPath();
        reader.applicationInfo.targetSdkVersion = 20;
        reader.signatures = new Signature[] {signature};
        shadowOf(pm).installPackage(reader);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        editor = new EditText(activity);
        activity.setContentView(editor);
        editor.setInputType(inputType);
        editor.setImeOptions(imeOptions);

        ime = Robolectric.buildService(SoftKeyboard.class).create().get();
        method = ime.onCreateInputMethodInterface();
        method.attachToken(new Binder());
        ime.onInitializeInterface();
        ime.setInputView(ime.onCreateInputView());
        ime.onCreateCandidatesView();
        startInput();
        ime.onStartInputView(ime.getCurrentInputEditorInfo(), false);
        idle();
    }

    /** Binds the editor as the system does when it gains focus. */
    public void startInput() {
        EditorInfo info = new EditorInfo();
        connection = editor.onCreateInputConnection(info);
        method.startInput(connection, info);
    }

    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The intents sent to other programs' services since the last call, with the given action. */
    public List<Intent> started(String action) {
        List<Intent> found = new ArrayList<>();
        Intent intent;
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
            if (intent.hasExtra("byhd_tts_text")) {
                texts.add(intent.getStringExtra("byhd_tts_text"));
            }
        }
        return texts;
    }

    public String text() {
        return editor.getText().toString();
    }
}
