/*
 * Wraps a native input engine addressed by an integer handle, where 0 means none is open.
 * loadDictionary must run first: it reads the dict.dat asset into memory, and the native open call
 * returns the handle. input then feeds key codes, and the getters split the native
 * semicolon-separated strings into arrays. Every public method checks the handle first, so a call
 * made before a successful load returns false or an empty array.
 */
package com.privara.input;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class InputEngine {
    private static native boolean doHasResult(int handle, int index);

    private static native boolean doInput(int handle, int keys);

    private static native String doPredict(int handle, char letter);

    private static native String doGetResult(int handle, int index);

    private static native int doOpen(byte[] model, int maxCandidates,
                                     boolean lineBreak);

    private static native void doReset(int handle);

    private static native void doSetHalf(int handle, boolean half);

    static {
        System.loadLibrary("BoyEngine");
    }

    private int handle = 0;

    public final void reset() {
        if (handle != 0) {
            doReset(handle);
        }
    }

    public final void setHalfWidth(boolean half) {
        if (handle != 0) {
            doSetHalf(handle, half);
        }
    }

    public final boolean input(int keys) {
        if (handle != 0) {
            return doInput(handle, keys);
        }
        return false;
    }

    public final boolean loadDictionary(Context context) {
        // A second call after a successful load opens nothing again and just reports true.
        if (handle == 0) {
            InputStream is = null;
            try {
                is = context.getAssets().open("dict.dat");
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int len = 0;
                // read returns -1 at the end of the stream, which stops the loop; each pass copies
                // up to 4096 bytes.
                while ((len = is.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
                // Opened with 6 as the candidate limit and line breaks enabled; a returned 0
                // leaves the engine unloaded.
                handle = doOpen(out.toByteArray(), 6, true);
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return handle != 0;
    }

    public final String[] predict(final String prefix) {
        String[] candidates = new String[0];
        // Only one-character prefixes are predicted; empty and longer ones yield an empty array.
        if ((handle != 0) && (prefix.length() == 1)) {
            String value = doPredict(handle, prefix.charAt(0));
            // A null native value is returned as null, not as an empty array, so callers must
            // check for it; "ab;cd" becomes {"ab", "cd"}.
            candidates = (value == null) ? null : value.split(";");
        }
        return candidates;
    }

    public final String[] getResult() {
        String[] result = new String[0];
        if (handle != 0) {
            String value = doGetResult(handle, 0);
            // As in predict, a null from native code is returned as null.
            result = (value == null) ? null : value.split(";");
        }
        return result;
    }

    public final boolean hasResult() {
        if (handle != 0) {
            return doHasResult(handle, 1);
        }
        return false;
    }

    public final String[] getAltResult() {
        if (handle == 0) {
            return new String[0];
        }
        String value = doGetResult(handle, 1);
        // Unlike getResult, a null native value becomes an empty array here.
        return (value == null) ? new String[0] : value.split(";");
    }

    public final boolean hasAltResult() {
        if (handle != 0) {
            return doHasResult(handle, 2);
        }
        return false;
    }

    public final String[] getAltResultTwo() {
        if (handle == 0) {
            return new String[0];
        }
        String value = doGetResult(handle, 2);
        return (value == null) ? new String[0] : value.split(";");
    }
}
