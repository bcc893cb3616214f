package com.umeng.b;

/** Stand-in: the update SDK's listener; status 0 means an update is on offer, 1 none. */
public interface e {
    void a(int status, f info);
}
