package com.bilibili.socialize.share.keys;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the share SDK's platform keys (see README): it only records the keys the app sets,
 * since the platforms' own apps are not on this machine.
 */
public class PlatformKeys {
    public static final Map<String, String> KEYS = new HashMap<>();

    public static void setWechat(String wechatAppId, String wechatAppSecret) {
        KEYS.put("wechat", wechatAppId + ":" + wechatAppSecret);
    }

    public static void setWeibo(String weiboAppKey) {
        KEYS.put("weibo", weiboAppKey);
    }

    public static void setQq(String qqAppId, String qqAppKey) {
        KEYS.put("qq", qqAppId + ":" + qqAppKey);
    }
}
