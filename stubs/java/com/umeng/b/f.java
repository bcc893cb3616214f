package com.umeng.b;

/** Stand-in: the update on offer. */
public final class f {
    public final int versionCode;

    f(int versionCode) {
        this.versionCode = versionCode;
    }
}
