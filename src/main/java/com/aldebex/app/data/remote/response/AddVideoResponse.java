/*
 * Payload returned by addVideo. Gson matches fields by name, so the flag is read from the JSON key
 * "isSuccess".
 */
package com.aldebex.app.data.remote.response;

public class AddVideoResponse {
    private boolean isSuccess;
    private String shareUrl;

    public boolean isSuccess() {
        return isSuccess;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setSuccess(boolean success) {
        isSuccess = success;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }
}
