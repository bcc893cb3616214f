/*
 * Launcher screen with two buttons. One opens the system input method settings, and the other
 * shows the input method picker so the user can switch to this keyboard. The activity also passes
 * itself to an external library when it is created and on every pause and resume.
 */
package com.wellelor.ime;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

public class MainActivity extends Activity implements View.OnClickListener {

    private Button settingButton;
    private Button selectDefaultButton;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.setting) {
            Intent intent = new Intent(android.provider.Settings.ACTION_INPUT_METHOD_SETTINGS);
            startActivity(intent);
        }
        if (id == R.id.selete_default) {
            InputMethodManager imeManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // getSystemService can return null, so the picker is shown only when the manager
            // exists.
            if (imeManager != null) {
                imeManager.showInputMethodPicker();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        // 友盟
        com.umeng.a.a.c(this);
        // These library calls run before the buttons are bound. The last two pass listener objects
        // that are built around this activity.
        com.umeng.common.a.a = true;
        com.umeng.b.b.a(this);
        com.umeng.b.b.a();
        com.umeng.b.b.b();
        com.umeng.b.b.a(new MainActivityUpdateListener(this));
        com.umeng.b.b.a(new MainActivityCallback(this));

        // The layout must contain both button ids. Otherwise findViewById returns null and the
        // setOnClickListener calls below throw.
        settingButton = findViewById(R.id.setting);
        selectDefaultButton = findViewById(R.id.selete_default);
        settingButton.setOnClickListener(this);
        selectDefaultButton.setOnClickListener(this);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // 友盟
        com.umeng.a.a.a(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 友盟
        com.umeng.a.a.b(this);
    }
}
