/*
 * LinearLayout that paints a white rounded rectangle with a shadow behind its children, inset by
 * shadowMargin on every side. Corners use cornerRadii once an eight-value array has been set, and
 * the single cornerRadius otherwise. The two setters switch between these modes and redraw.
 */
package com.obvetro.widget;

import app.ui.misc.ViewUtils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class LLShadow extends LinearLayout {
    public final RectF shadowRect; // 阴影绘制区域
    public final Paint shadowPaint; // 阴影画笔
    public final Path shadowPath; // 阴影路径

    /**
     * The constructor overwrites this with 6dp and fixes the paint's shadow blur from it, so later
     * changes move the inset but not the blur.
     */
    public int shadowMargin = 12; // 阴影外边距
    public float[] cornerRadii; // 8个圆角半径
    /**
     * The constructor overwrites this with 10dp.
     */
    public float cornerRadius = 20f;
    public LLShadow(Context context, AttributeSet attrs) {
        super(context, attrs);
        shadowRect = new RectF();
        shadowPath = new Path();

        // 初始化配置参数
        shadowMargin = ViewUtils.dp(context,6);
        cornerRadius= ViewUtils.dp(context, 10);

        // 初始化画笔
        shadowPaint = new Paint();
        shadowPaint.setAntiAlias(true);
        shadowPaint.setColor(Color.WHITE);
        shadowPaint.setShadowLayer(shadowMargin, 0, 2, 0x11000000);
        // A software layer is used so the shadow layer shows around the rounded rectangle.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        setWillNotDraw(false);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // 1. 计算绘制区域（阴影偏移+View自身区域）
        shadowRect.left = shadowMargin;
        shadowRect.top = shadowMargin;
        shadowRect.right = getWidth() - shadowMargin;
        shadowRect.bottom = getHeight() - shadowMargin;

        // 2. 绘制阴影
        if (cornerRadii != null && cornerRadii.length == 8) {
            // 用8个圆角路径绘制
            shadowPath.reset();
            shadowPath.addRoundRect(shadowRect, cornerRadii, Path.Direction.CW);
            canvas.drawPath(shadowPath, shadowPaint);
        } else {
            // 单个圆角
            canvas.drawRoundRect(shadowRect, cornerRadius, cornerRadius, shadowPaint);
        }


    }

    // 8个圆角半径（每个角x、y两个值，顺序：左上、右上、右下、左下）
    public void setCornerRadii(float[] radii) {
        if (radii != null && radii.length == 8) {
            // Keeps the caller's array itself, so later edits to it show at the next redraw; null,
            // or an array of any other length, leaves the current corners unchanged.
            this.cornerRadii = radii;
            invalidate();
        }
    }

    public void setRadius(int radius) {
        this.cornerRadius = radius;
        // Clearing the per-corner radii makes onDraw fall back to the single radius.
        this.cornerRadii =null;
        invalidate();
    }
}
