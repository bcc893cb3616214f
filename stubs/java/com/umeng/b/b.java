package com.umeng.b;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the update SDK, which can't be had. The newest versionCode on offer is read from
 * the app's SharedPreferences "umeng_update" (key "version_code"), where a run writes it as the
 * server would.
 */
public final class b {
    public static final String PREFS = "umeng_update";
    private static e listener;

    /** Checks for an update and answers the registered listener on the main thread. */
    public static void a(Context context) {
        int offered = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt("version_code", 0);
        int installed;
        try {
            installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException ex) {
            installed = Integer.MAX_VALUE;
        }
        final f info = offered > installed ? new f(offered) : null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.a(info != null ? 0 : 1, info);
                }
            }
        });
    }

    /** Sets an option (update over any network); no effect here. */
    public static void a() {
    }

    /** Sets an option (no update notification); no effect here. */
    public static void b() {
    }

    public static void a(e l) {
        listener = l;
    }

    /** Sets the download listener; nothing is downloaded here. */
    public static void a(a l) {
    }

    /** Shows that a new version is on offer. */
    public static void a(Context context, f info) {
        new AlertDialog.Builder(context)
                .setMessage("发现新版本 " + info.versionCode)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
