/*
 * Body for GuichuService.addVideo. Gson turns each field name into the JSON key. Strings left
 * unset are null and omitted by the default Gson the factory builds, while ints left unset are
 * sent as 0.
 */
package com.aldebex.app.data.remote.request;

public class AddVideoRequest {
    private String templateId;
    private String resource;
    private String cover;
    private int width;
    private int height;
    private int duration;
    private int platformType;

    public String getTemplateId() {
        return templateId;
    }

    public String getResource() {
        return resource;
    }

    public String getCover() {
        return cover;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getDuration() {
        return duration;
    }

    public int getPlatformType() {
        return platformType;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public void setResource(String resource) {
        this.resource = resource;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setDuration(int duration){
        this.duration = duration;
    }

    public void setPlatformType(int platformType) {
        this.platformType = platformType;
    }
}
