/*
 * A plain View that draws only what the base View draws; setLineWidth just requests a redraw.
 */
package com.obvetro.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class VMultiSelect extends View {


    public VMultiSelect(Context context, AttributeSet attrs) {
        super(context, attrs);

        new Paint().setAntiAlias(true);

    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);


    }

    public void setLineWidth(float width){
        invalidate();
    }
}
