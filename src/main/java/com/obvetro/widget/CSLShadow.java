/*
 * Constraint layout that paints a white rounded rectangle with a soft drop shadow behind its
 * children, inset by its padding so the shadow has room inside the view's bounds.
 */
package com.obvetro.widget;

import app.ui.misc.UiUtils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

public class CSLShadow extends ConstraintLayout {
    /**
     * Corner radius in pixels; the constructor replaces the default 20 with 10dp converted for the
     * device.
     */
    public float radius=20;
    public final RectF bounds=new RectF();
    public final Paint paint;
    public CSLShadow(final Context context, final AttributeSet attrs) {
        super(context,attrs);
        int shadowSize=UiUtils.dpToPxContext(context,6.0f);
        radius=UiUtils.dpToPxContext(context,10.0f);

        paint=new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        // Blur radius is 6dp, offset 2px downward, in a very faint black (alpha 0x11).
        paint.setShadowLayer(shadowSize,0,2,0x11000000);

        // A software layer lets the paint's shadow layer render around the shape; hardware
        // rendering ignores it for non-text drawing on older platform versions.
        setLayerType(LAYER_TYPE_SOFTWARE,null);
        // ViewGroups skip onDraw by default; without this the card and its shadow would never be
        // drawn.
        setWillNotDraw(false);
    }

    @Override
    public final void onDraw(final Canvas canvas) {
        // Reuses the bounds field rather than allocating a RectF on every frame.
        RectF rect=bounds;
        rect.left=getPaddingLeft();
        rect.top=getPaddingTop();
        rect.right=getWidth()-getPaddingRight();
        rect.bottom=getHeight()-getPaddingBottom();
        canvas.drawRoundRect(rect,radius,radius,paint);
    }

    public void setRadius(final int radius) {
        this.radius = radius;
        invalidate();
    }
}
