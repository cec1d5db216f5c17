/*
 * Title bar layout with a navigation icon and a title text, set from the XML attributes navIcon
 * (default ic_nav_back) and titleText. readAttributes stores both values and inflates
 * view_title_bar into this layout. onFinishInflate then finds the two children and applies the
 * stored icon and title. The setters dereference those children, so they work only after
 * onFinishInflate has run.
 */
package com.aldebex.app.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldebex.app.R;

/**
 * 标题栏
 *
 */
public class MTitleBar extends RelativeLayout {
    /** NavIcon View */
    private ImageView navIconView;

    /** 标题 */
    private TextView titleView;

    /** navIconRes */
    private int navIconRes;

    /** 标题 */
    private String title;

    /** 构造器 */
    public MTitleBar(Context context) {
        this(context, null);
        // No inflater finishes a bar made in code, so the children are looked up here.
        onFinishInflate();
    }

    /** 构造器 */
    public MTitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /** 构造器 */
    public MTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
    }

    /** 构造器 */
    @TargetApi(21)
    public MTitleBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        readAttributes(attrs);
    }

    /** 获取XML中的属性 */
    private void readAttributes(AttributeSet attrs){
        TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.MTitleBar);
        // A missing navIcon falls back to ic_nav_back; a missing titleText leaves title null.
        navIconRes = array.getResourceId(R.styleable.MTitleBar_navIcon, R.drawable.ic_nav_back);
        title = array.getString(R.styleable.MTitleBar_titleText);
        // Inflating here, in the constructor path, means the children already exist when
        // onFinishInflate looks them up.
        LayoutInflater.from(getContext()).inflate(R.layout.view_title_bar, this);
        array.recycle();
    }

    /** 获取view实例 */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        navIconView = (ImageView) findViewById(R.id.nav_icon_view);
        titleView = (TextView) findViewById(R.id.title_view);
        // The stored values are applied only now that the views exist; a null title hides the
        // title view.
        setNavIcon(navIconRes);
        setTitle(title);
    }

    /** 设置NavIcon */
    public void setNavIcon(int iconRes){
        // Resolves the resource id to a drawable and reuses the Drawable overload.
        setNavIcon(ContextCompat.getDrawable(getContext(), iconRes));
    }

    /** 设置NavIcon */
    public void setNavIcon(Drawable drawable){
        navIconView.setImageDrawable(drawable);
        // CENTER shows the icon at its own size, centred and unscaled.
        navIconView.setScaleType(ImageView.ScaleType.CENTER);
    }

    /** 设置NavIcon点击事件 */
    public void setNavOnClickListener(View.OnClickListener listener){
        navIconView.setOnClickListener(listener);
    }

    /** 设置标题 */
    public void setTitle(CharSequence text){
        // Null or empty text sets the title to GONE so it takes no space; any other text is shown.
        if(!TextUtils.isEmpty(text)){
            titleView.setText(text);
            titleView.setVisibility(VISIBLE);
        }else{
            titleView.setVisibility(GONE);
        }
    }
}
