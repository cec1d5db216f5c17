/*
 * Event object carrying the file path of a video that finished recording.
 */
package com.aldebex.app.data.event;

public class RecordFinishEvent {

    public String recordedVideoPath;

    public RecordFinishEvent(String recordedVideoPath) {
        this.recordedVideoPath = recordedVideoPath;
    }
}
