/*
 * Reports the display's rotation in degrees to a subclass. start records the display, enables a
 * sensor listener and reports the current rotation at once. After that, the listener calls back
 * only when the display rotation changes. stop disables the listener and clears the display.
 */
package com.aldebex.app.camera;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.Surface;

/**
 * 摄像头朝向变化
 */
public abstract class RotationObserver {

    private static final SparseIntArray ROTATION_DEGREES = new SparseIntArray();

    static {
        ROTATION_DEGREES.put(Surface.ROTATION_0, 0);
        ROTATION_DEGREES.put(Surface.ROTATION_90, 90);
        ROTATION_DEGREES.put(Surface.ROTATION_180, 180);
        ROTATION_DEGREES.put(Surface.ROTATION_270, 270);
    }

    private final OrientationEventListener listener;

    private Display display;

    private int orientation = 0;

    public RotationObserver(final Context context) {
        listener = new OrientationEventListener(context) {

            private int lastRotation = -1;

            @Override
            public void onOrientationChanged(int orientation) {
                // Unknown orientation (for example, a device lying flat) and events after stop are
                // ignored.
                if (orientation == ORIENTATION_UNKNOWN || display == null) return;
                int rotation = display.getRotation();
                // The sensor fires on every small tilt, so only a real change of display rotation
                // is reported. lastRotation is never reset by stop.
                if (lastRotation == rotation) return;
                lastRotation = rotation;
                updateOrientation(ROTATION_DEGREES.get(rotation));
            }
        };
    }

    private void updateOrientation(int orientation) {
        this.orientation = orientation;
        onRotationChanged(orientation);
    }

    public void stop() {
        listener.disable();
        display = null;
    }

    public abstract void onRotationChanged(int orientation);

    public void start(Display display) {
        this.display = display;
        listener.enable();
        updateOrientation(ROTATION_DEGREES.get(display.getRotation()));
    }
}
