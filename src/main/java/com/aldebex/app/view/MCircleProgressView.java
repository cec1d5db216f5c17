/*
 * FrameLayout that inflates a background image and an MCircleProgressBar. setProgress caps values
 * above 1, forwards the value to the bar and rotates the background by the same fraction of a full
 * turn, so both move together.
 */
package com.aldebex.app.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.aldebex.app.R;

/**
 * 圆形ProgressView
 *
 */
public class MCircleProgressView extends FrameLayout {
    /** 圆形progressBar */
    private MCircleProgressBar progressBar;

    /** 背景view */
    private ImageView backgroundView;

    public MCircleProgressView(Context context) {
        this(context, null);
    }

    public MCircleProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MCircleProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(21)
    public MCircleProgressView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /** 初始化view */
    private void init(Context context){
        LayoutInflater.from(context).inflate(R.layout.view_circle_progress_view, this);
        backgroundView = (ImageView) findViewById(R.id.backgroundView);
        // The pivot is set in a posted runnable so that the image's width and height are laid out
        // by then.
        backgroundView.post(new Runnable() {
            @Override
            public void run() {
                backgroundView.setPivotX(backgroundView.getWidth()/2);
                // The pivot is the centre of a width-sized square at the image's bottom: for a
                // 100x140 image it is (50, 90).
                backgroundView.setPivotY(backgroundView.getHeight() - backgroundView.getWidth()/2);
            }
        });

        progressBar = (MCircleProgressBar) findViewById(R.id.circle_progress_view);
    }

    /** 设置进度 */
    public void setProgress(float progress){
        // Only the upper bound is capped; negative values pass through unchanged.
        if(progress > 1) progress = 1;
        // For example, 0.5 turns the background 180 degrees.
        backgroundView.setRotation(360*progress);
        progressBar.setProgress(progress);
    }
}
