/*
 * RelativeLayout that inflates view_loading_view and forwards progress to its MProgressView and a
 * hint to its TextView; it keeps no state of its own beyond those two children.
 */
package com.aldebex.app.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldebex.app.R;

/**
 * 加载view
 *
 */
public class MLoadingView extends RelativeLayout {
    /** 进度条 */
    MProgressView progressView;

    /** 进度提示 */
    TextView progressHintView;

    public MLoadingView(Context context) {
        this(context, null);
    }

    public MLoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(21)
    public MLoadingView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /** 初始化 */
    private void init(Context context){
        // Children are inflated into this layout, so the lookups below find them; the setters rely
        // on these lookups having run.
        LayoutInflater.from(context).inflate(R.layout.view_loading_view, this);
        progressView = (MProgressView) findViewById(R.id.progress_view);
        progressHintView = (TextView) findViewById(R.id.tv_progress_hint);
    }

    /** 设置进度 */
    public void setProgress(float progress){
        // No clamping here; MProgressView caps values above 1.
        progressView.setProgress(progress);
    }

    /** 设置进度提示 */
    public void setProgressHint(CharSequence hint){
        // The hint is shown as given, including empty text.
        progressHintView.setText(hint);
    }
}
