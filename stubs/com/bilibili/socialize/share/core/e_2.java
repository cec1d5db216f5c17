package com.bilibili.socialize.share.core;

/**
 * Stand-in for the share SDK (see README): tells whether the platform keys have been set.
 */
public class e_2 {
    public static boolean a() {
        return !com.bilibili.socialize.share.b.e_2.KEYS.isEmpty();
    }
}
