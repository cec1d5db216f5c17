package com.aldebex.app.data.model;

public class SocialMediaItem {
    private final int icon;
    private final String name;

    public SocialMediaItem(int icon, String name) {
        this.icon = icon;
        this.name = name;
    }

    public int getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }
}
