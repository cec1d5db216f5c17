package com.bilibili.socialize.share.core;

/**
 * Stand-in for the share SDK, which no registry serves (see README): the platforms a share can go
 * to, under the names the app uses.
 */
public enum SharePlatform {
    SINA, WEIXIN, WEIXIN_MONMENT, QQ, QZONE, COPY, GENERIC
}
