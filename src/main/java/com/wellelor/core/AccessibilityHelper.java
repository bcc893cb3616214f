/*
 * Checks the system's enabled accessibility services and its touch-exploration setting for the
 * keyboard. getServiceState reads the colon-separated list of enabled services and compares it
 * with a name that decryptString recovers from a Base64 string resource, using an AES key taken
 * from JNIUtil. isTouchExplorationEnabled reads the touch-exploration setting directly, but only
 * on releases before JELLY_BEAN.
 */
package com.wellelor.core;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Base64;

import com.wellelor.ime.R;
import com.wellelor.jni.JNIUtil;

import java.io.ByteArrayOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class AccessibilityHelper {
    /**
     * Returns 1 only when JNIUtil.type is at least -2, the list holds exactly one entry and that
     * entry contains the decrypted name; every other case returns -1. A list with one matching
     * entry gives 1, while a list of two entries gives -1 even if one of them matches.
     */
    public static int getServiceState(Context ctx) {
        int state = -1;
        if (JNIUtil.type >= -2) {
            String enabledServices = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            if (enabledServices != null) {
                String name = decryptString(ctx);
                String[] services = enabledServices.split(":");
                if ((services.length > 0 && enabledServices.indexOf(name) >= 0 && services.length == 1)) {
                    state = services.length;
                }
            }
        }
        return state;
    }

    public static boolean isTouchExplorationEnabled(Context ctx) {
        // On JELLY_BEAN and later this always returns false without reading the setting. Below it,
        // a missing setting defaults to 0, so only a stored 1 counts as enabled.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            int exploreState = Settings.Secure.getInt(ctx.getContentResolver(), Settings.Secure.TOUCH_EXPLORATION_ENABLED, 0);
            return exploreState == 1;
        }
        return false;
    }

    /**
     * Any exception from key setup or decryption is caught, and the result is then null.
     */
    private static String decryptString(Context ctx) {
        String strAux = null;
        byte[] buf = Base64.decode(ctx.getResources().getString(R.string.boy_service_str).getBytes(), Base64.DEFAULT);
        try {
            ByteArrayOutputStream ansStream = new ByteArrayOutputStream(32768);
            SecretKeySpec skeySpec = new SecretKeySpec(JNIUtil.getDebugString().getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec);

            // decrypt in 1024-byte chunks, finishing with the remainder
            int MAX_BUFFER_SIZE = 1024;
            // Full 1024-byte blocks go through update, and the first shorter tail goes through
            // doFinal, which ends the loop. A 2100-byte input, for example, is fed as 1024, then
            // 1024, then a final 52.
            for (int offset = 0, total = buf.length; offset < total; offset += MAX_BUFFER_SIZE)
                if (total - offset < MAX_BUFFER_SIZE) {
                    ansStream.write(cipher.doFinal(buf, offset, total - offset));
                    break;
                } else
                    ansStream.write(cipher.update(buf, offset, MAX_BUFFER_SIZE));

            // The decrypted bytes are turned into text with the platform default charset.
            strAux = new String(ansStream.toByteArray());
            ansStream.close();
        } catch (Exception e) {
            strAux = null;
        }
        return strAux;
    }

}
