/*
 * Ring progress indicator: a full background circle plus an arc whose sweep is the progress
 * percentage of 360 degrees. While progress is zero or less, each draw paints the circle through a
 * white-to-transparent sweep gradient, advances startAngle by 5 degrees and requests another
 * frame. It keeps redrawing until setProgress raises the value, and the arc then starts wherever
 * startAngle stopped. Setters store or clamp their value and invalidate.
 */
package com.obvetro.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

import app.common.ColorUtils;

public class CircleProgress extends View {
    public Paint paint;
    public RectF oval;
    /**
     * Percentage in 0..100 when set through setProgress; the public field itself is not clamped.
     */
    public float progress = 0;

    public int circleColor= Color.parseColor("#CCCCCC");
    public int progressColor = Color.parseColor("#009688");
    public int strokeWidth = 10;

    /**
     * Degrees; -90 starts the arc at 12 o'clock, since 0 points to 3 o'clock on a Canvas.
     */
    public float startAngle = -90;

    public CircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircleProgress(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public final void init() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);
        SweepGradient sweepGradient=new SweepGradient(0,0,new int[]{ Color.WHITE,0x00ffffff},null);
        // The theme color replaces the #009688 default at construction.
        progressColor= ColorUtils.getThemeColor();
        oval = new RectF();
    }

    public float getProgress() {
        return progress;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        // Skips drawing until the view has been laid out with a real size.
        if(viewWidth<=0||viewHeight<=0) {
            return;
        }

        // Shrinks the radius by half the stroke so the stroke stays inside the view; e.g. 100x80
        // with stroke 10 gives 40 - 5 = 35 (integer division).
        int radius=Math.min(viewWidth,viewHeight)/2-strokeWidth/2;
        int centerX=viewWidth/2;
        int centerY=viewHeight/2;
        oval.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        if(progress<=0) {
            paint.setColor(circleColor);
            // The gradient is centred on the view and, as the shader, supplies the colors instead
            // of circleColor for this circle.
            SweepGradient sweepGradient=new SweepGradient(centerX,centerY,new int[]{Color.WHITE,0x00ffffff},null);
            paint.setShader(sweepGradient);
            canvas.drawCircle(centerX,centerY,radius,paint);
            // Cleared so that later draws with plain colors are not tinted by the gradient.
            paint.setShader(null);
            startAngle+=5;
            if(startAngle>=360) {
                startAngle=0;
            }
            // Schedules the next frame, so this branch keeps redrawing for as long as progress
            // stays at zero.
            invalidate();
        } else {
            paint.setColor(circleColor);
            canvas.drawCircle(centerX,centerY,radius,paint);
            paint.setColor(progressColor);
            // e.g. progress 25 gives 0.25 * 360 = 90 degrees of arc.
            float sweepAngle = (progress / 100) * 360;
            canvas.drawArc(oval, startAngle, sweepAngle, false, paint);

        }
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int width,height;
        // Without an exact size the view asks for 100px per side, capped by any AT_MOST limit:
        // AT_MOST 60 gives 60, and UNSPECIFIED gives 100.
        if (widthMode == MeasureSpec.EXACTLY) {
            width = widthSize;
        } else {
            if (widthMode == MeasureSpec.AT_MOST) {
                width = Math.min(100, widthSize);
            } else {
                width = 100;
            }
        }

        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else {
            if (heightMode == MeasureSpec.AT_MOST) {
                height = Math.min(100, heightSize);
            } else {
                height = 100;
            }
        }
        setMeasuredDimension(width, height);
    }

    public void setProgress(float progress) {
        // Clamps into 0..100, e.g. 150 becomes 100 and -5 becomes 0, which puts the view back into
        // the continuous zero-progress redraw.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public void setProgressColor(int progressColor) {
        this.progressColor=progressColor;
        invalidate();
    }

    public void setCircleColor(int circleColor) {
        this.circleColor=circleColor;
        invalidate();
    }

    public void setCircleWidth(int circleWidth) {
        // Updates both the field, which onDraw uses to inset the radius, and the paint's stroke,
        // so the two stay in step.
        this.strokeWidth=circleWidth;
        paint.setStrokeWidth(circleWidth);
        invalidate();
    }
}
