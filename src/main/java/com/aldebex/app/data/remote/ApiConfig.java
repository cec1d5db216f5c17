package com.aldebex.app.data.remote;

public class ApiConfig {

    public static String getBaseUrl() {
        return "http://api.video.example/";
    }
}
