package com.bilibili.socialize.share.core.listener;

import com.bilibili.socialize.share.core.SharePlatform;

/**
 * Stand-in for the share SDK's listener (see README): start, success with a status code, progress,
 * failure and cancel.
 */
public interface ShareListener {
    void onStart(SharePlatform platform);

    void onSuccess(SharePlatform platform, int code);

    void onProgress(SharePlatform platform, String progress);

    void onError(SharePlatform platform, int code, Throwable error);

    void onCancel(SharePlatform platform);
}
