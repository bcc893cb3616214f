/*
 * Asks a text-to-speech service to speak text by starting it with an intent that carries the
 * caller's package name, the type and the text.
 */
package com.wellelor.core;

import android.content.Context;
import android.content.Intent;

// XXX this thing seems to (nearly) duplicate the function of TtsSpeaker!
public final class StaticTtsSender {
    public static void sendTts(Context ctx, String text, int type) {
        Intent i = new Intent("com.wellelor.service.tts");
        i.putExtra("byhd_tts_source", ctx.getPackageName());
        i.putExtra("byhd_tts_type", type);
        i.putExtra("byhd_tts_text", text);
        ctx.startService(i);
    }
}
