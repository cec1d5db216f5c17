/*
 * Body for GuichuService.addFeedback. FeedBackActivity.submitFeedback fills every field before
 * sending, with the version and phone values taken from LaunchUtils. Gson uses the field names as
 * JSON keys.
 */
package com.aldebex.app.data.remote.request;

public class FeedbackRequest {
    private String content;
    private String phoneType;
    private String platformVersion;
    private String appVersion;
    private int platformType;

    public String getContent() {
        return content;
    }

    public String getPhoneType() {
        return phoneType;
    }

    public String getPlatformVersion() {
        return platformVersion;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public int getPlatformType() {
        return platformType;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setPhoneType(String phoneType) {
        this.phoneType = phoneType;
    }

    public void setPlatformVersion(String platformVersion) {
        this.platformVersion = platformVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setPlatformType(int platformType) {
        this.platformType = platformType;
    }
}
