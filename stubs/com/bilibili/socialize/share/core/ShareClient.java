package com.bilibili.socialize.share.core;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.bilibili.socialize.share.core.content.ShareContent;
import com.bilibili.socialize.share.core.listener.ShareListener;

/**
 * Stand-in for the share SDK's entry point (see README). COPY puts the content's text on the
 * clipboard. The other platforms get a plain text share (subject: the title; text: the text and
 * the target url) sent to their app; GENERIC names no app. The listener hears start, then success,
 * or failure when no installed app takes the share.
 */
public class ShareClient {
    public static final int SUCCESS = 200;
    public static final int NO_APP = 404;

    private static ShareConfig configuration;

    public static void init(ShareConfig config) {
        configuration = config;
    }

    public static void share(Activity activity, SharePlatform platform, ShareContent content,
                             ShareListener listener) {
        listener.onStart(platform);
        if (platform == SharePlatform.COPY) {
            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(ClipData.newPlainText(content.title, content.content));
        } else {
            Log.i("Share", platform + " (" + (configuration == null ? null : configuration.redirectUrl)
                    + "): " + content);
            Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage(appOf(platform))
                    .putExtra(Intent.EXTRA_SUBJECT, content.title)
                    .putExtra(Intent.EXTRA_TEXT, content.content + " " + content.targetUrl);
            if (intent.resolveActivity(activity.getPackageManager()) == null) {
                listener.onError(platform, NO_APP, new ActivityNotFoundException("no app takes the share to " + platform));
                return;
            }
            activity.startActivity(intent);
        }
        listener.onSuccess(platform, SUCCESS);
    }

    private static String appOf(SharePlatform platform) {
        switch (platform) {
            case SINA:
                return "com.sina.weibo";
            case WEIXIN:
            case WEIXIN_MONMENT:
                return "com.tencent.mm";
            case QQ:
            case QZONE:
                return "com.tencent.mobileqq";
            default:
                return null;
        }
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }
}
