/*
 * Button whose background stacks a rounded fill layer under a transparent rounded border layer,
 * shifted against each other by space pixels. The three-argument constructor reads colors, radius
 * and space from XML, builds both GradientDrawables, wraps them in a LayerDrawable and installs
 * that as the background. The setters then change those same drawables in place, so they depend on
 * the constructor having created them.
 */
package com.aldebex.app.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.Button;

import com.aldebex.app.R;
import com.aldebex.app.util.DisplayUtils;

/**
 * 填充层与边框层错开叠放的Button
 *
 */
public class MButton extends Button {
    /** 边框颜色 */
    private int borderColor = 0xFF231815;

    /** 填充颜色 */
    private int fillColor = 0xFFF8E71C;

    /** 圆角弧度 */
    private float cornerRadius = 36;

    /** 填充层与边框层的错开距离 */
    private int space = 10;

    /** 图层 */
    private Drawable[] layers;

    /** 填充drawable */
    private GradientDrawable fillDrawable;

    /** 边框drawable */
    private GradientDrawable borderDrawable;

    /** 用于包裹图层的drawable */
    private LayerDrawable layerDrawable;

    public MButton(Context context) {
        this(context, null);
    }

    public MButton(Context context, AttributeSet attrs) {
        // Uses R.attr.borderlessButtonStyle as the default style attribute.
        this(context, attrs, R.attr.borderlessButtonStyle);
    }

    /** 构造器 */
    public MButton(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        // Attributes must be read first, because the drawable factories below use the fill,
        // border, radius and space fields.
        readAttributes(context, attrs);
        // Layer 0 is the fill and layer 1 the border, so the border is drawn on top.
        layers = new Drawable[]{createFillDrawable(fillColor, cornerRadius ), createBorderDrawable(borderColor, cornerRadius )};
        layerDrawable = new LayerDrawable(layers);
        // The fill is inset on the left and the border on the right: with space 10 on a 200 px
        // button, the fill spans 10..200 and the border 0..190.
        layerDrawable.setLayerInset(0, space, 0, 0, 0);
        layerDrawable.setLayerInset(1, 0, 0, space, 0);
        setBackground(layerDrawable);
    }

    /** 创建fillDrawable */
    private Drawable createFillDrawable(int color, float radius){
        // The drawable is created once and reused, so the setters change the same object that sits
        // in the layer list.
        if(fillDrawable == null) fillDrawable = new GradientDrawable();
        fillDrawable.setColor(color);
        fillDrawable.setCornerRadius(radius);
        return fillDrawable;
    }

    /** 获取自定义属性 */
    private void readAttributes(Context context, AttributeSet attrs){
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.MButton);
        fillColor = array.getColor(R.styleable.MButton_fillColor, 0xFFF8E71C);
        borderColor = array.getColor(R.styleable.MButton_borderColor, 0xFF231815);
        // getDimension returns pixels after unit conversion; the default 36 is taken as raw
        // pixels.
        cornerRadius = array.getDimension(R.styleable.MButton_cornerRadius, 36);
        // getDimensionPixelOffset truncates the dimension to whole pixels.
        space = array.getDimensionPixelOffset(R.styleable.MButton_space, 10);
        array.recycle();
    }

    /** 创建 borderDrawable */
    private Drawable createBorderDrawable(int color, float radius) {
        if (borderDrawable == null) {
            borderDrawable = new GradientDrawable();
        }
        // The transparent body lets the fill layer show through, so only the 2dp stroke is drawn.
        borderDrawable.setColor(Color.TRANSPARENT);
        borderDrawable.setStroke(DisplayUtils.dpToPx(2), color);
        borderDrawable.setCornerRadius(radius);
        return borderDrawable;
    }

    /** 设置边框颜色 */
    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
        // setStroke takes the width together with the color, so the 2dp width is passed again.
        borderDrawable.setStroke(DisplayUtils.dpToPx(2), borderColor);
    }

    /** 设置圆角弧度 */
    public void setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
        // Both layers get the same radius so their outlines match.
        fillDrawable.setCornerRadius(cornerRadius);
        borderDrawable.setCornerRadius(cornerRadius);
    }

    /** 设置 填充颜色 */
    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
        fillDrawable.setColor(fillColor);
    }

    /** 设置 错开距离 */
    public void setSpace(int space) {
        this.space = space;
        // Reapplies both insets in the same pattern the constructor uses.
        layerDrawable.setLayerInset(0, space, 0, 0, 0);
        layerDrawable.setLayerInset(1, 0, 0, space, 0);
    }
}
