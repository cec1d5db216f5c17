/*
 * LinearLayout holding a looping frame animation and an MProgressBar. setProgress fills the bar
 * and slides the animated image sideways by the same fraction, so the image travels with the
 * progress.
 */
package com.aldebex.app.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.aldebex.app.R;

/**
 * 加载view
 *
 */
public class MProgressView extends LinearLayout {
    /**
     * 图片view
     */
    ImageView animImageView;

    /** 动画Drawable */
    AnimationDrawable animation;

    /** 进度条 */
    MProgressBar progressBar;

    public MProgressView(Context context) {
        this(context, null);
    }

    public MProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(21)
    public MProgressView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /** 初始化 */
    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_progress_view, this);
        animImageView = (ImageView) findViewById(R.id.anim_image_view);
        // The cast requires loading_anim_drawable to be a frame-animation resource.
        animation = (AnimationDrawable) ContextCompat.getDrawable(context, R.drawable.loading_anim_drawable);
        animImageView.setImageDrawable(animation);
        progressBar = (MProgressBar) findViewById(R.id.progress_bar);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The animation starts only once the view is attached to a window.
        if(animation != null) animation.start();
    }

    /**
     * 设置进度
     */
    public void setProgress(float progress) {
        // Values above 1 are capped here; negative values pass through.
        if (progress > 1) progress = 1;
        progressBar.setProgress(progress);
        // The image moves by up to the view width minus the drawable's width: with a width of 400,
        // a drawable 80 wide and progress 0.5, it moves 160 px.
        animImageView.setTranslationX((getMeasuredWidth() - animation.getIntrinsicWidth()) * progress);
    }
}
