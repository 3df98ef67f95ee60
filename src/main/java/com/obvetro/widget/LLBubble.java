/*
 * LinearLayout that paints a white rounded bubble, with a shadow and a triangular arrow, behind
 * its children. Each draw rebuilds bubblePath from the current view size and the public arrow
 * fields. arrowSide is mapped through AiChatMode.toIndex: index 1 puts the arrow on top and 3 puts
 * it on the bottom. Sizes here are raw pixels, not dp. The constructor fixes the paint's color and
 * shadow from fillColor, shadowColor and shadowRadius, so later changes to those fields only move
 * the inset, through shadowRadius in onDraw.
 */
package com.obvetro.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import app.chat.AiChatMode;

public class LLBubble extends LinearLayout {

    /**
     * Raw side code. Only values that AiChatMode.toIndex maps to 1 or 3 produce a shape; any other
     * value leaves the path empty and no bubble is painted.
     */
    public int arrowSide;
    /**
     * Height of the arrow: the body is inset this far from both the top and the bottom of
     * bubbleRect, whichever side carries the arrow.
     */
    public float arrowInset;
    /**
     * Left end of the arrow base, in view coordinates; onDraw adds bubbleRect.left and subtracts
     * shadowRadius, and the two cancel.
     */
    public float arrowX;
    /**
     * The arrow base runs from arrowX to arrowX + arrowHalfWidth, and the tip sits at arrowX +
     * arrowHalfWidth / 2.
     */
    public float arrowHalfWidth;
    public float shadowRadius = 6f;
    public float cornerRadius = 12f;
    public int shadowColor = 0xFFBEBEBE;
    public int fillColor = 0xFFFFFFFF;



    public final RectF bubbleRect ;
    public final Paint paint;
    public final Path bubblePath;

    public LLBubble(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(fillColor);
        paint.setShadowLayer(shadowRadius, 0, 2, shadowColor);
        // A software layer is used so the paint's shadow layer is rendered on the path.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        setWillNotDraw(false);
        // Width and height are still 0 before layout; onDraw overwrites all four edges each time.
        bubbleRect = new RectF(0, 0, getWidth(), getHeight());
        bubblePath = new Path();

    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 计算气泡的矩形区域（考虑阴影）
        float shadowOffset = shadowRadius;
        bubbleRect.left = shadowOffset;
        bubbleRect.top = shadowOffset;
        bubbleRect.right = getWidth() - shadowOffset;
        bubbleRect.bottom = getHeight() - shadowOffset;


        bubblePath.reset();

        int idx = AiChatMode.toIndex(arrowSide);
        switch (idx) {
            case 1:
                // 顶部箭头
                bubblePath.moveTo(bubbleRect.left + Math.min(arrowX - shadowRadius, cornerRadius), bubbleRect.top + arrowInset);
                bubblePath.lineTo(bubbleRect.left + arrowX - shadowRadius, bubbleRect.top + arrowInset);
                bubblePath.lineTo(bubbleRect.left + arrowHalfWidth / 2 + arrowX - shadowRadius, bubbleRect.top);
                bubblePath.lineTo(bubbleRect.left + arrowHalfWidth + arrowX - shadowRadius, bubbleRect.top + arrowInset);
                bubblePath.lineTo(bubbleRect.right - cornerRadius, bubbleRect.top + arrowInset);
                // Each corner arc uses a box cornerRadius wide, and arcTo links the current point
                // to the arc's start with a straight segment.
                bubblePath.arcTo(new RectF(bubbleRect.right - cornerRadius, bubbleRect.top + arrowInset, bubbleRect.right, bubbleRect.top + cornerRadius + arrowInset), 270, 90);
                bubblePath.lineTo(bubbleRect.right, bubbleRect.bottom - cornerRadius - arrowInset);
                bubblePath.arcTo(new RectF(bubbleRect.right - cornerRadius, bubbleRect.bottom - cornerRadius - arrowInset, bubbleRect.right, bubbleRect.bottom - arrowInset), 0, 90);
                bubblePath.lineTo(bubbleRect.left + cornerRadius, bubbleRect.bottom - arrowInset);
                bubblePath.arcTo(new RectF(bubbleRect.left, bubbleRect.bottom - cornerRadius - arrowInset, bubbleRect.left + cornerRadius, bubbleRect.bottom - arrowInset), 90, 90);
                bubblePath.lineTo(bubbleRect.left, bubbleRect.top + arrowInset + cornerRadius);
                bubblePath.arcTo(new RectF(bubbleRect.left, bubbleRect.top + arrowInset, bubbleRect.left + cornerRadius, bubbleRect.top + cornerRadius + arrowInset), 180, 90);
                break;
            case 3:
                // 底部箭头
                bubblePath.moveTo(bubbleRect.left + cornerRadius, bubbleRect.top + arrowInset);
                bubblePath.lineTo(bubbleRect.width() - cornerRadius , bubbleRect.top + arrowInset);
                bubblePath.arcTo(new RectF(bubbleRect.right - cornerRadius, bubbleRect.top + arrowInset, bubbleRect.right, bubbleRect.top + cornerRadius + arrowInset), 270, 90);
                bubblePath.lineTo(bubbleRect.right, bubbleRect.bottom - arrowInset - cornerRadius);
                bubblePath.arcTo(new RectF(bubbleRect.right - cornerRadius, bubbleRect.bottom - cornerRadius - arrowInset, bubbleRect.right, bubbleRect.bottom - arrowInset), 0, 90);
                // Because the path runs clockwise, the bottom arrow is traced right to left: right
                // end of the base, tip on bubbleRect.bottom, then left end of the base.
                bubblePath.lineTo(bubbleRect.left + arrowHalfWidth + arrowX - shadowRadius, bubbleRect.bottom -  arrowInset );
                bubblePath.lineTo(bubbleRect.left + arrowX - shadowRadius + arrowHalfWidth/2, bubbleRect.bottom);
                bubblePath.lineTo(bubbleRect.left + arrowX - shadowRadius, bubbleRect.bottom -  arrowInset );
                // Goes to the start of the lower-left corner, or to the arrow base if that lies
                // closer to the left edge.
                bubblePath.lineTo(bubbleRect.left + Math.min(cornerRadius, arrowX - shadowRadius), bubbleRect.bottom - arrowInset);
                bubblePath.arcTo(new RectF(bubbleRect.left, bubbleRect.bottom - cornerRadius - arrowInset, bubbleRect.left + cornerRadius, bubbleRect.bottom - arrowInset), 90, 90);
                bubblePath.lineTo(bubbleRect.left, bubbleRect.top + cornerRadius + arrowInset);
                bubblePath.arcTo(new RectF(bubbleRect.left, bubbleRect.top + arrowInset, bubbleRect.left + cornerRadius, bubbleRect.top + cornerRadius + arrowInset), 180, 90);
                break;
        }


        // Closing joins the last arc to the start; dispatchDraw draws the children after onDraw,
        // so the bubble stays behind them.
        bubblePath.close();

        // 绘制气泡
        canvas.drawPath(bubblePath, paint);

    }
}
