/*
 * Paints a white rounded rectangle with a soft shadow behind its children. The rectangle is inset
 * on every side by the shadow's blur radius, so the blur stays within the view's bounds.
 */
package com.obvetro.widget;

import app.ui.misc.UiUtils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class RLShadow extends RelativeLayout {


    public final Paint shadowPaint;
    /**
     * Serves as both the blur radius and the margin on each side; the constructor replaces this
     * default with UiUtils.dpToPx(context, 6f).
     */
    public int inset = 12;
    public float cornerRadius = 20;

    public RLShadow(Context context, AttributeSet attrs) {
        super(context, attrs);

        // 设置阴影的模糊半径，单位为像素
        inset = UiUtils.dpToPx(context, 6f);
        cornerRadius = UiUtils.dpToPx(context, 10f);
        // 创建Paint对象并设置阴影效果
        shadowPaint = new Paint();
        shadowPaint.setAntiAlias(true);
        shadowPaint.setColor(0xffffffff);
        // The shadow is offset 2 px downward with a low-alpha black.
        shadowPaint.setShadowLayer(inset, 0, 2, 0x11000000);

        // 使用软件图层，阴影才能绘制出来
        setLayerType(LAYER_TYPE_SOFTWARE, null);

        // 允许此View调用onDraw
        setWillNotDraw(false);
    }

    // 阴影范围和矩形区域
    public final RectF shadowBounds =  new RectF();

    @Override
    public final void onDraw(Canvas canvas) {
        // 绘制阴影
        shadowBounds.left = inset;
        shadowBounds.top = inset;
        shadowBounds.right = getWidth() - inset;
        shadowBounds.bottom =getHeight() - inset;
        canvas.drawRoundRect(shadowBounds,cornerRadius,cornerRadius,shadowPaint);
    }

    /**
     * Takes effect at once, since invalidate triggers onDraw with the new radius.
     */
    public void setRadius(int cornerRadius){
        this.cornerRadius = cornerRadius;
        invalidate();
    }
}
