/*
 * Draws progress as an arc with a 10dp stroke that starts at the 3 o'clock position and sweeps
 * clockwise by progress times 360 degrees. progress and foregroundColor are inherited; the paint
 * copies the color once, at construction.
 */
package com.aldebex.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.aldebex.app.util.DisplayUtils;

/**
 * 圆形ProgressBar
 *
 */
public class MCircleProgressBar extends BaseProgressBar {
    /** Paint */
    private Paint paint = new Paint();

    /** 边界 */
    private RectF bounds;

    public MCircleProgressBar(Context context) {
        this(context, null);
    }

    public MCircleProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MCircleProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint(context, attrs);
    }

    public MCircleProgressBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initPaint(context, attrs);
    }

    /** 初始化paint */
    private void initPaint(Context context, AttributeSet attrs) {
        paint.setColor(foregroundColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(DisplayUtils.dpToPx(10));
    }

    /** 绘制 */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(bounds == null){
            // The oval is inset by 10dp on each side, so the 10dp stroke centred on its edge stays
            // inside the view; it is built on the first draw, once the measured size is known, and
            // reused afterwards.
            bounds = new RectF(DisplayUtils.dpToPx(10), DisplayUtils.dpToPx(10), getMeasuredWidth() - DisplayUtils.dpToPx(10),getMeasuredHeight() - DisplayUtils.dpToPx(10));
        }
        // For example, progress 0.25 sweeps 90 degrees.
        canvas.drawArc(bounds, 0, progress * 360, false, paint);
    }
}
