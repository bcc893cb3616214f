package com.umeng.a;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Stand-in for the analytics and online-configuration SDK, which can't be had. Sessions go
 * nowhere; the online parameters are read from the app's SharedPreferences "umeng_online_config",
 * where a run writes them as the server would.
 */
public final class a {
    public static final String PREFS = "umeng_online_config";
    private static b listener;

    /** Ends the analytics session of an activity. */
    public static void a(Context context) {
    }

    /** Starts the analytics session of an activity. */
    public static void b(Context context) {
    }

    /** Reports errors of the app. */
    public static void c(Context context) {
    }

    /** Fetches the online parameters and hands them to the registered listener on the main thread. */
    public static void d(Context context) {
        final JSONObject params = new JSONObject();
        try {
            for (Map.Entry<String, ?> entry : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getAll().entrySet()) {
                params.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.a(params);
                }
            }
        });
    }

    public static void a(b l) {
        listener = l;
    }

    /** One online parameter, or null when the server gave none. */
    public static String a(Context context, String key) {
        Object value = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getAll().get(key);
        return value == null ? null : String.valueOf(value);
    }
}
