package com.aldebex.app.data.remote.response;

public class QiniuTokenResponse {
    private String token;

    public String getToken() {
        return token;
    }
}
