package com.umeng.b;

/** Stand-in: the update SDK's download listener; nothing is downloaded here. */
public interface a {
}
