/*
 * Vertical LinearLayout that paints a white rounded bubble, with a small triangular arrow and a
 * drop shadow, under its children. The constructor pads the content by the same 6dp inset that
 * onDraw leaves around the bubble, plus inner spacing, so children sit inside the bubble body.
 * arrowSide picks the arrow edge and arrowOffset sets the tip's x within the bubble. Both are read
 * on every draw, so a caller changes them and then invalidates.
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

public class GuideBubbleView extends LinearLayout {
    public final Paint shadowPaint;
    public final Path bubblePath;
    public final RectF contentRect;
    public final float cornerRadius;
    public final float arrowWidth;
    public final float arrowHeight;

    /**
     * 1 puts the arrow on the top edge; the default 2, and every other value, put it on the
     * bottom.
     */
    public int arrowSide = 2;
    /**
     * Tip x measured from the bubble's left edge; onDraw clamps it so the arrow stays clear of the
     * rounded corners.
     */
    public float arrowOffset;

    public GuideBubbleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // LinearLayout skips onDraw by default; without this call the bubble would never be
        // painted.
        setWillNotDraw(false);
        setOrientation(LinearLayout.VERTICAL);

        shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shadowPaint.setColor(Color.WHITE);
        shadowPaint.setStyle(Paint.Style.FILL);
        // 半透明黑色阴影，范围4dp
        shadowPaint.setShadowLayer(ViewUtils.dpToPx(4f), 0, 2, 0x33000000);

        // On older platform versions, hardware-accelerated drawing does not render a paint's
        // shadow layer on a path, so the view draws through a software layer.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        bubblePath = new Path();
        contentRect = new RectF();
        cornerRadius = ViewUtils.dpToPx(8f);
        arrowWidth = ViewUtils.dpToPx(10f);
        arrowHeight = ViewUtils.dpToPx(5f);
        arrowOffset = 0;

        // padding包含阴影区域
        int shadowSize = ViewUtils.dpToPx(6f);
        int verticalPadding = ViewUtils.dpToPx(12f);
        int horizontalPadding = ViewUtils.dpToPx(16f);
        // Each side gets 6dp for the shadow inset plus 16dp of horizontal or 12dp of vertical
        // spacing; the arrow height is not added.
        setPadding(horizontalPadding + shadowSize,
                verticalPadding + shadowSize,
                horizontalPadding + shadowSize,
                verticalPadding + shadowSize);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // 阴影区域调整
        float shadowOffset = ViewUtils.dpToPx(6f);
        // The bubble is inset by the same 6dp as the padding, which leaves room for the 4dp shadow
        // blur and its downward offset of 2.
        contentRect.left = shadowOffset;
        contentRect.top = shadowOffset;
        contentRect.right = getWidth() - shadowOffset;
        contentRect.bottom = getHeight() - shadowOffset;

        bubblePath.reset();

        if (arrowSide == 1) {
            // 顶部箭头
            float arrowX = Math.max(arrowWidth / 2 + cornerRadius,
                    Math.min(arrowOffset, contentRect.width() - arrowWidth / 2 - cornerRadius));

            // 起始点
            bubblePath.moveTo(Math.max(contentRect.left + cornerRadius, contentRect.left + arrowX - arrowWidth / 2),
                    contentRect.top + arrowHeight);

            // The path runs clockwise: left end of the arrow base, tip on contentRect.top, right
            // end of the base, then around the body, whose top edge sits arrowHeight below the
            // tip.
            bubblePath.lineTo(contentRect.left + arrowX - arrowWidth / 2,
                    contentRect.top + arrowHeight);

            // 箭头顶点（居中）
            bubblePath.lineTo(contentRect.left + arrowX,
                    contentRect.top);

            bubblePath.lineTo(contentRect.left + arrowX + arrowWidth / 2,
                    contentRect.top + arrowHeight);

            // 顶边 -> 右上角
            bubblePath.lineTo(contentRect.right - cornerRadius,
                    contentRect.top + arrowHeight);
            // arcTo first draws a straight segment from the current point to the arc's start;
            // angles run clockwise from 3 o'clock, so starting at 270 and sweeping 90 gives the
            // upper-right quarter.
            bubblePath.arcTo(new RectF(contentRect.right - cornerRadius,
                            contentRect.top + arrowHeight,
                            contentRect.right,
                            contentRect.top + arrowHeight + cornerRadius),
                    270, 90);
            // 右侧边 -> 右下角
            bubblePath.lineTo(contentRect.right, contentRect.bottom - cornerRadius);
            bubblePath.arcTo(new RectF(contentRect.right - cornerRadius,
                            contentRect.bottom - cornerRadius,
                            contentRect.right,
                            contentRect.bottom),
                    0, 90);

            // 底边 -> 左下角
            bubblePath.lineTo(contentRect.left + cornerRadius, contentRect.bottom);
            bubblePath.arcTo(new RectF(contentRect.left,
                            contentRect.bottom - cornerRadius,
                            contentRect.left + cornerRadius,
                            contentRect.bottom),
                    90, 90);

            // 左边 -> 左上角
            bubblePath.lineTo(contentRect.left, contentRect.top + arrowHeight + cornerRadius);
            bubblePath.arcTo(new RectF(contentRect.left,
                            contentRect.top + arrowHeight,
                            contentRect.left + cornerRadius,
                            contentRect.top + arrowHeight + cornerRadius),
                    180, 90);
        } else {
            // 底部箭头
            float arrowX = Math.max(arrowWidth / 2 + cornerRadius,
                    Math.min(arrowOffset, contentRect.width() - arrowWidth / 2 - cornerRadius));
            // Left and right ends of the arrow base; the tip sits midway between them on
            // contentRect.bottom.
            float startX = contentRect.left + arrowX - arrowWidth / 2;
            float endX = contentRect.left + arrowX + arrowWidth / 2;

            // 起始点（左上角）
            bubblePath.moveTo(contentRect.left + cornerRadius, contentRect.top);

            // 顶边
            bubblePath.lineTo(contentRect.right - cornerRadius, contentRect.top);
            // 右上角
            bubblePath.arcTo(new RectF(contentRect.right - cornerRadius,
                            contentRect.top,
                            contentRect.right,
                            contentRect.top + cornerRadius),
                    270, 90);

            // 右侧边 -> 右下角
            bubblePath.lineTo(contentRect.right, contentRect.bottom - arrowHeight - cornerRadius);
            // The body's bottom edge sits arrowHeight above contentRect.bottom, so the arrow tip
            // reaches the inset edge.
            bubblePath.arcTo(new RectF(contentRect.right - cornerRadius,
                            contentRect.bottom - arrowHeight - cornerRadius,
                            contentRect.right,
                            contentRect.bottom - arrowHeight),
                    0, 90);

            // 箭头开始
            bubblePath.lineTo(endX, contentRect.bottom - arrowHeight);
            // 箭头尖点
            bubblePath.lineTo(contentRect.left + arrowX, contentRect.bottom);
            // 回到底边
            bubblePath.lineTo(startX, contentRect.bottom - arrowHeight);

            // 底边 -> 左下角
            bubblePath.lineTo(contentRect.left + cornerRadius, contentRect.bottom - arrowHeight);
            bubblePath.arcTo(new RectF(contentRect.left,
                            contentRect.bottom - arrowHeight - cornerRadius,
                            contentRect.left + cornerRadius,
                            contentRect.bottom - arrowHeight),
                    90, 90);

            // 左边 -> 左上角
            bubblePath.lineTo(contentRect.left, contentRect.top + cornerRadius);
            bubblePath.arcTo(new RectF(contentRect.left,
                            contentRect.top,
                            contentRect.left + cornerRadius,
                            contentRect.top + cornerRadius),
                    180, 90);
        }

        // close joins the last arc back to the start. The bubble is painted before super.onDraw,
        // and dispatchDraw draws the children later, so they always lie on top of it.
        bubblePath.close();

        // 绘制气泡背景和阴影
        canvas.drawPath(bubblePath, shadowPaint);

        // 绘制子视图内容
        super.onDraw(canvas);
    }
}
