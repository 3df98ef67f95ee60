/*
 * A RelativeLayout that trims itself and its children to a rounded rectangle with per-corner
 * radii, plus an optional border. The constructor reads the radii and stroke attributes.
 * updatePath rebuilds clipPath from the current size and padding, draw can clip the whole view to
 * it, and dispatchDraw paints the border and masks everything outside the path after the children
 * are drawn. clipPath and paint are shared by these passes and reconfigured each time.
 */
package com.obvetro.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.obvetro.memoir.R;

/**
 * 带圆角的 RelativeLayout
 */
public class RLRoundCorner extends RelativeLayout {
    /**
     * When true, draw clips the whole view to the path, background included, not just the result
     * of dispatchDraw.
     */
    public final boolean clipToRound;
    public final int strokeWidth;
    public final int strokeColor;

    public int defaultRadius;
    public final Path clipPath;
  public final  Paint paint;
    /**
     * Pairs of x/y radii in Path.addRoundRect order: top-left, top-right, bottom-right,
     * bottom-left.
     */
    public float[] cornerRadii = new float[8];

    public RLRoundCorner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RLRoundCorner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RLRoundCorner);
        strokeColor = a.getColor(6, Color.WHITE);
        strokeWidth = a.getDimensionPixelSize(7, 0);
        clipToRound = a.getBoolean(0, false);

        // defaultRadius is still 0 while the constructor runs, so attribute 1 (or 4 px) becomes
        // the fallback for every corner attribute that is not set.
        if (defaultRadius == 0) {
            defaultRadius = a.getDimensionPixelSize(1, 4);
        }
        int topLeftRadius = a.getDimensionPixelSize(4, defaultRadius);
        int topRightRadius = a.getDimensionPixelSize(5, defaultRadius);
        int bottomLeftRadius = a.getDimensionPixelSize(2, defaultRadius);
        int bottomRightRadius = a.getDimensionPixelSize(3, defaultRadius);
        a.recycle();

        cornerRadii[0] = cornerRadii[1] = topLeftRadius;
        cornerRadii[2] = cornerRadii[3] = topRightRadius;
        cornerRadii[4] = cornerRadii[5] = bottomRightRadius;
        cornerRadii[6] = cornerRadii[7] = bottomLeftRadius;

        clipPath = new Path();
        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        // A hardware layer makes the DST_OUT and DST_IN passes act on this view's own layer,
        // leaving what lies behind the view untouched.
        setLayerType(LAYER_TYPE_HARDWARE, null);
    }

    /**
     * No redraw is requested; draw rebuilds the path from this array on the next frame.
     * addRoundRect reads eight values, so the array needs at least that many.
     */
    public void setRadii(float[] radii) {
        this.cornerRadii = radii;
    }

    /**
     * The rectangle is inset by the given view's padding; here that is always this view, so the
     * padded margin is cut away by the mask.
     */
    public final void updatePath(View child) {
        RectF bounds = new RectF();
        bounds.left = child.getPaddingLeft();
        bounds.top = child.getPaddingTop();
        bounds.right = RLRoundCorner.this.getWidth() - child.getPaddingRight();
        bounds.bottom = RLRoundCorner.this.getHeight() - child.getPaddingBottom();

        clipPath.reset();
        clipPath.addRoundRect(bounds, cornerRadii, Path.Direction.CW);
    }

    @Override
    public final void draw(Canvas canvas) {
        updatePath(this);
        if (clipToRound) {
            canvas.save();
            canvas.clipPath(clipPath);
            super.draw(canvas);
            canvas.restore();
        } else {
            super.draw(canvas);
        }
    }

    @Override
    public final void dispatchDraw(Canvas canvas) {
        canvas.save();
        super.dispatchDraw(canvas);
        final Path path = clipPath;
        final Paint paint = this.paint;
        // The stroke is centred on the path, and drawing at twice the width puts half of it
        // outside, where the final mask removes it, leaving strokeWidth visible inside. The
        // DST_OUT pass first clears child pixels under that band, so a translucent stroke color is
        // not blended with them.
        if (strokeWidth > 0) {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            paint.setColor(Color.WHITE);
            paint.setStrokeWidth(strokeWidth * 2);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawPath(path, paint);

            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
            paint.setColor(strokeColor);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawPath(path, paint);
        }

        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        // On API 27 and below, a DST_IN fill of the path keeps only the pixels inside it. On newer
        // versions, the view rectangle minus the path is erased with DST_OUT, which gives the same
        // result.
        if (Build.VERSION.SDK_INT <= 27) {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            canvas.drawPath(path, paint);
        } else {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            Path out = new Path();
            out.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            out.op(path, Path.Op.DIFFERENCE);
            canvas.drawPath(out, paint);
        }
        canvas.restore();
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updatePath(this);
    }
}
