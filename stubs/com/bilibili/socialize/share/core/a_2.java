package com.bilibili.socialize.share.core;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Stand-in for the share SDK's entry point (see README). COPY puts the content's text on the
 * clipboard; the other platforms' apps are not on this machine, so their share is logged with what
 * would be sent. Either way the listener hears start, then success.
 */
public class a_2 {
    public static final int SUCCESS = 200;

    private static c_2 configuration;

    public static void a(c_2 config) {
        configuration = config;
    }

    public static void a(Activity activity, g platform, com.bilibili.socialize.share.core.d.a_2 content,
                         com.bilibili.socialize.share.core.f.a_2 listener) {
        listener.a(platform);
        if (platform == g.COPY) {
            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(ClipData.newPlainText(content.title, content.content));
        } else {
            Log.i("Share", platform + " (" + (configuration == null ? null : configuration.redirectUrl)
                    + "): " + content);
        }
        listener.a(platform, SUCCESS);
    }

    public static void a(Activity activity, int requestCode, int resultCode, Intent data) {
    }
}
