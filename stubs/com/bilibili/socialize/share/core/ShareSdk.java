package com.bilibili.socialize.share.core;

import com.bilibili.socialize.share.keys.PlatformKeys;

/**
 * Stand-in for the share SDK (see README): tells whether the platform keys have been set.
 */
public class ShareSdk {
    public static boolean hasPlatformKeys() {
        return !PlatformKeys.KEYS.isEmpty();
    }
}
