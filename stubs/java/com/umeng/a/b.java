package com.umeng.a;

import org.json.JSONObject;

/** Stand-in: the listener of the online parameters. */
public interface b {
    void a(JSONObject params);
}
