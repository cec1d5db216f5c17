/*
 * Horizontal progress bar drawn as two rounded rectangles: a full-width background and then a
 * left-aligned foreground whose width is the view width times progress. The foreground color is
 * the inherited foregroundColor. The background color comes from the backgroundColor XML attribute
 * and defaults to 0, which is fully transparent.
 */
package com.aldebex.app.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.aldebex.app.R;

/**
 * 条形ProgressBar
 */
public class MProgressBar extends BaseProgressBar {
    /** 背景颜色 */
    private int backgroundColor;

    /** 进度条paint */
    private Paint progressPaint = new Paint();

    /** 背景paint */
    private Paint backgroundPaint = new Paint();

    /** 进度条边界 */
    private RectF progressBounds;

    /** 背景边界 */
    private RectF backgroundBounds;

    public MProgressBar(Context context) {
        this(context, null);
    }

    public MProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /** 初始化 */
    private void init(Context context, AttributeSet attrs) {
        // A bar built in code has no attributes, so its backgroundColor stays 0 (transparent).
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.MProgressBar);
            backgroundColor = array.getColor(R.styleable.MProgressBar_backgroundColor, 0);
            array.recycle();
        }
        progressPaint.setColor(foregroundColor);
        backgroundPaint.setColor(backgroundColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // For example, a width of 300 and progress 0.4 give 120 px; the int cast truncates.
        int targetProgressWidth = (int) (getMeasuredWidth() * progress);
        // The progress rectangle is allocated once and then reset on each draw.
        if (progressBounds == null) {
            progressBounds = new RectF(0,0,targetProgressWidth,  getMeasuredHeight());
        } else {
            progressBounds.set(0,0,targetProgressWidth, getMeasuredHeight());
        }
        // The background rectangle is sized on the first draw and reused afterwards.
        if (backgroundBounds == null) backgroundBounds = new RectF(0, 0, getMeasuredWidth(), getMeasuredHeight());
        // A corner radius of half the height gives rounded ends; the background is drawn first so
        // the progress lies on top.
        canvas.drawRoundRect(backgroundBounds, getMeasuredHeight() / 2, getMeasuredHeight() / 2, backgroundPaint);
        canvas.drawRoundRect(progressBounds, getMeasuredHeight() / 2, getMeasuredHeight() / 2, progressPaint);
    }
}
