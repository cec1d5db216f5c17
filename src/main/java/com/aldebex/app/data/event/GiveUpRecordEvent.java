/*
 * Event object carrying the path of a video whose recording was abandoned.
 */
package com.aldebex.app.data.event;

public class GiveUpRecordEvent {

    public GiveUpRecordEvent(String videoPath) {
        this.videoPath = videoPath;
    }
    public String videoPath;
}
