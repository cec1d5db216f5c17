/*
 * Custom view base that keeps a progress value and a foreground colour for subclasses to paint.
 * Either constructor reads the colour from the view's styled attributes, and a redraw follows
 * every change of progress.
 */
package com.aldebex.app.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.aldebex.app.R;

/**
 * Holds the progress (0 to 1 for the bars that use it) and the foreground colour that subclasses
 * draw with. The colour is read once, from the foregroundColor attribute, defaulting to yellow.
 */
public class BaseProgressBar extends View {
    protected float progress;
    protected int foregroundColor;

    public BaseProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readForegroundColor(context, attrs);
    }

    /**
     * The four-argument View constructor exists only from API 21; the three-argument one covers
     * older devices.
     */
    @TargetApi(21)
    public BaseProgressBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        readForegroundColor(context, attrs);
    }

    private void readForegroundColor(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.BaseProgressBar);
        foregroundColor = array.getColor(R.styleable.BaseProgressBar_foregroundColor, 0xFFF8E71C);
        // recycle returns the array to a shared pool; it must not be read after this line.
        array.recycle();
    }

    public void setProgress(float progress) {
        this.progress = progress;
        // No clamping happens here, so keeping the value in range is up to callers; invalidate
        // makes onDraw run with the new value.
        invalidate();
    }

    public float getProgress() {
        return progress;
    }
}
