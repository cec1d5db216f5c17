package com.aldebex.app.share;

/**
 * Chooses the title text and content class in ShareHelper.buildShareContent.
 */
public enum ShareType {
    APP, // 软件分享
    VIDEO // 视频分享
}
