/*
 * A RadioButton drawn only as two filled circles: an outer one in strokeColor and an inner one,
 * 0.8 of its radius, in color, which leaves a ring. The checked state enlarges both circles. color
 * is the value that ColorGroup reads and matches.
 */
package com.obvetro.widget.doodle;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.obvetro.memoir.R;

/**
 * One colour of a ColorGroup: a filled circle in its colour, ringed with the stroke colour; the
 * checked one is drawn larger.
 */
public class ColorRadio extends RadioButton {
    public int color;
    public int strokeColor;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ColorRadio(Context context, int color) {
        super(context);
        this.color = color;
        // Radios created in code always get the same default stroke colour as the layout default
        // below.
        this.strokeColor = 0xFFFFFFFF;
        init();
    }

    public ColorRadio(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ColorRadio);
        color = a.getColor(R.styleable.ColorRadio_image_color, 0xFFFFFFFF);
        strokeColor = a.getColor(R.styleable.ColorRadio_image_stroke_color, 0xFFFFFFFF);
        a.recycle();
        init();
    }

    private void init() {
        // The standard button mark and background are removed, so only the circles from onDraw are
        // visible.
        setButtonDrawable(null);
        setBackground(null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // super.onDraw is not called, so no text or button is drawn. For example, in a 100 x 60
        // view the radius is 30 x 0.8 = 24 when checked and 18 when not, and the inner circle is
        // 0.8 of that.
        float cx = getWidth() / 2.0f;
        float cy = getHeight() / 2.0f;
        float radius = Math.min(cx, cy) * (isChecked() ? 0.8f : 0.6f);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(strokeColor);
        canvas.drawCircle(cx, cy, radius, paint);
        paint.setColor(color);
        canvas.drawCircle(cx, cy, radius * 0.8f, paint);
    }
}
