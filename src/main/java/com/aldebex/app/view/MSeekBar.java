/*
 * Horizontal seek bar with a rounded track and a draggable thumb, where progress 0..1 maps the
 * thumb's left edge to 0..(width - thumbWidth). The thumb drawable, the track paints and the thumb
 * size are static: the first instance loads them and every instance shares them, while only the
 * shadow paint belongs to each instance. A touch down on or near the thumb starts a drag and calls
 * onDragStart, and each move updates progress and redraws. On release the bar reports the final
 * progress through onDragProgress and then calls onDragEnd; a cancel skips the progress report.
 */
package com.aldebex.app.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.aldebex.app.R;
import com.aldebex.app.util.DisplayUtils;

/**
 * 带拖动控制键的seekBar
 *
 */
public class MSeekBar extends BaseProgressBar {
    /** 控制键 */
    private static Drawable thumbDrawable;

    /** 填充画笔 */
    private static Paint fillPaint = new Paint();

    /** 描边画笔 */
    private static Paint strokePaint = new Paint();

    /** 阴影 */
    private Paint shadowPaint = new Paint();

    /** 边界 */
    private RectF trackBounds;

    /** 拖动距离 */
    private int dragOffset = 0;

    /** 是否正在被拖动 */
    private boolean dragging = false;

    /** 控制键宽度 */
    private static int thumbWidth;

    /** 控制键高度 */
    private static int thumbHeight;

    /**
     * 拖动监听
     */
    private OnSeekBarDragListener dragListener;


    public MSeekBar(Context context) {
        this(context, null);
    }

    public MSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(21)
    public MSeekBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * 初始化
     */
    private void init(Context context) {
        // Only the first instance loads the shared resources, using its own context.
        if (thumbDrawable == null) {
            thumbDrawable = ContextCompat.getDrawable(context, R.drawable.ic_select_thumb);
            fillPaint.setColor(ContextCompat.getColor(context, R.color.m_yellow));
            fillPaint.setStyle(Paint.Style.FILL);
            strokePaint.setColor(ContextCompat.getColor(context, R.color.m_black));
            strokePaint.setStrokeWidth(DisplayUtils.dpToPx(4));
            strokePaint.setStyle(Paint.Style.STROKE);

            thumbWidth = thumbDrawable.getIntrinsicWidth();
            thumbHeight = thumbDrawable.getIntrinsicHeight();
        }
        // 阴影画笔属于每个实例，需每次初始化
        shadowPaint.setColor(ContextCompat.getColor(context, R.color.black_a50));
        shadowPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // This offset centres the thumb vertically.
        final int thumbOffset = (getMeasuredHeight() - thumbHeight) / 2;
        // For example, a width of 500, a thumb 60 wide and progress 0.5 give a left edge at 220.
        int thumbLeftPosition = (int) ((getMeasuredWidth() - thumbWidth) * progress);
        if (trackBounds == null) {
            // The track runs between the thumb centre at progress 0 and at progress 1, is 20dp
            // tall and centred vertically; it is sized once, on the first draw.
            trackBounds = new RectF(thumbWidth / 2, getMeasuredHeight() / 2 - DisplayUtils.dpToPx(10), getMeasuredWidth() - thumbWidth / 2, getMeasuredHeight() / 2 + DisplayUtils.dpToPx(10));
        }
        // Fill first, then stroke on the same rectangle, so the outline sits on top.
        canvas.drawRoundRect(trackBounds, DisplayUtils.dpToPx(10), DisplayUtils.dpToPx(10), fillPaint);
        canvas.drawRoundRect(trackBounds, DisplayUtils.dpToPx(10), DisplayUtils.dpToPx(10), strokePaint);
        thumbDrawable.setBounds(thumbLeftPosition, thumbOffset, thumbLeftPosition + thumbWidth, thumbOffset + thumbHeight);
        thumbDrawable.draw(canvas);
        if(dragging){
            // While dragging, a translucent circle as wide as the larger thumb side covers the
            // thumb.
            canvas.drawCircle(thumbLeftPosition+thumbWidth/2, thumbOffset+thumbHeight/2, Math.max(thumbWidth, thumbHeight)/2, shadowPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event == null) return false;
        final float x = event.getX();
        final float y = event.getY();
        // The thumb position is derived from the current progress, both for the hit test and for
        // the value reported on release.
        final int targetThumbLeft = (int) ((getMeasuredWidth() - thumbWidth) * progress);
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            final int thumbOffset = (getMeasuredHeight() - thumbHeight) / 2;
            // The hit zone widens the thumb by thumbOffset on each side and accepts any y inside
            // the view: with a height of 100 and a thumb 60 wide, a thumb at 220 accepts x from
            // 200 to 300.
            if (targetThumbLeft - thumbOffset <= x && x <= thumbOffset + (targetThumbLeft + thumbWidth)
                    && y >= 0 && y <= getMeasuredHeight()) {
                dragging = true;
                if(dragListener != null) dragListener.onDragStart();
                // Keeping where the finger grabbed the thumb stops the thumb from jumping under
                // the finger on the first move.
                dragOffset = (int) (x - targetThumbLeft);
                // This keeps parent views from taking over the following move events.
                getParent().requestDisallowInterceptTouchEvent(true);
                invalidate();
                // Returning true on down is what delivers the rest of the gesture to this view.
                return true;
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            if (dragging) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // The pixel position is turned back into a fraction, for example 220 / 440 =
                    // 0.5; only ACTION_UP reports it.
                    if(dragListener != null) dragListener.onDragProgress((float) targetThumbLeft / (getMeasuredWidth() - thumbWidth));
                }
                // The flag is cleared before onDragEnd, so the listener sees the drag as finished.
                dragging = false;
                if (dragListener != null) {
                    dragListener.onDragEnd();
                }
                invalidate();
                return true;
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (dragging) {
                // For example, a finger at x 300 with an offset of 30 gives a left edge of 270; it
                // is clamped to 0..440, giving a progress of about 0.614.
                final int targetLeft = (int) (x - dragOffset);
                float targetProgress = ((targetLeft < 0 ? 0 : (targetLeft > getMeasuredWidth() - thumbWidth ? getMeasuredWidth() - thumbWidth : targetLeft)))
                        / (float) (getMeasuredWidth() - thumbWidth);
                // Progress is written directly during moves; the listener hears nothing until
                // release.
                progress = targetProgress;
                invalidate();
                return true;
            }
        }
        // Unhandled events, including a touch down away from the thumb, return false.
        return false;
    }

    /**
     * 设置被拖动监听器
     */
    public void setOnSeekBarDragListener(OnSeekBarDragListener dragListener) {
        this.dragListener = dragListener;
    }

    /**
     * Callbacks come in the order start, progress (on ACTION_UP only), end.
     */
    public interface OnSeekBarDragListener{
        /**
         * 拖动开始
         */
        void onDragStart();

        /**
         * 松手时的进度
         * @param progress 拖动进度
         */
        void onDragProgress(float progress);

        /**
         * 拖动结束
         */
        void onDragEnd();
    }
}
