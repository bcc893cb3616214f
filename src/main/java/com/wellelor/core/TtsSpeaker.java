/*
 * Sends text to a speech service by starting it with an intent that names this package as the
 * source, together with the type and the text.
 */
package com.wellelor.core;

import android.content.Context;
import android.content.Intent;

public final class TtsSpeaker {
    /**
     * Kept for the speaker's lifetime and used for every speak call.
     */
    private Context context;

    public TtsSpeaker(Context ctx) {
        this.context = ctx;
    }

    public final void speak(String text, int type) {
        Intent i = new Intent("com.wellelor.service.tts");
        i.putExtra("byhd_tts_source", context.getPackageName());
        i.putExtra("byhd_tts_type", type);
        i.putExtra("byhd_tts_text", text);
        context.startService(i);
    }
}
