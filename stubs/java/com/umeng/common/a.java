package com.umeng.common;

/** Stand-in for the SDK's log switch; it has no effect here. */
public final class a {
    public static boolean a;
}
