/*
 * TextView that always uses the bg_hint_view drawable as its background; every constructor chains
 * to the three-argument one, which sets it.
 */
package com.aldebex.app.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.TextView;

import com.aldebex.app.R;

/**
 * 提示文本控件
 *
 */
public class HintView extends TextView {
    public HintView(Context context) {
        this(context, null);
    }

    /** 构造器 */
    public HintView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /** 构造器 */
    public HintView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The background is set after super, so it replaces any background that came from XML
        // attributes or a style.
        initBackground(context);
    }

    /** 初始化背景 */
    private void initBackground(Context context){
        setBackground(ContextCompat.getDrawable(context, R.drawable.bg_hint_view));
    }
}
