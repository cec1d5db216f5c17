/*
 * Names a media input either by file path or by Context plus resource id; any field a constructor
 * skips stays null or zero.
 */
package app.video.compress;

import android.content.Context;

import java.io.FileDescriptor;

public class MediaSource {
    public String path;
    public Context context;
    public FileDescriptor fileDescriptor;
    public int resId;

    public MediaSource(Context context, int resId) {
        this.context = context;
        this.resId = resId;
    }

    public MediaSource(String path) {
        this.path = path;
    }
}
