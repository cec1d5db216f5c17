package com.bilibili.socialize.share.core.f;

import com.bilibili.socialize.share.core.g;

/**
 * Stand-in for the share SDK's listener (see README): start, success with a status code, progress,
 * failure and cancel.
 */
public interface a_2 {
    void a(g platform);

    void a(g platform, int code);

    void a(g platform, String progress);

    void a(g platform, int code, Throwable error);

    void b(g platform);
}
