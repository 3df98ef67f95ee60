/*
 * Reserves 1dp above and below each RecyclerView row and draws a thin translucent divider line
 * between visible rows.
 */
package app.ui.misc;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class SeparatorDecoration extends androidx.recyclerview.widget.RecyclerView.ItemDecoration {
    /**
     * Holds 1dp in pixels. It is used both as the offset above and below each item and as the
     * line's stroke width.
     */
    public final int spacing = ViewUtils.dp2px(1.0f);

    @Override
    public final void getItemOffsets(Rect rect, View view, RecyclerView recyclerView, RecyclerView.State state) {
        int i = this.spacing;
        rect.set(0, i, 0, i);
    }

    @Override
    public final void onDraw(Canvas canvas, RecyclerView recyclerView, RecyclerView.State state) {
        int childCount = recyclerView.getChildCount();
        int s = ViewUtils.dp2px(20.0f);
        // Paint flag 1 enables anti-aliasing. A new Paint is built on every draw pass.
        Paint paint = new Paint(1);
        paint.setColor(Color.parseColor("#11000000"));
        paint.setStyle(Paint.Style.STROKE);
        int i = this.spacing;
        paint.setStrokeWidth((float) i);
        // The last visible child gets no line. Each line is inset 20dp from both sides and drawn
        // one spacing above the child's bottom edge.
        for (int i2 = 0; i2 < childCount - 1; i2++) {
            View childAt = recyclerView.getChildAt(i2);
            canvas.drawLine((float) (childAt.getLeft() + s), (float) (childAt.getBottom() - i), (float) (childAt.getRight() - s), (float) (childAt.getBottom() - i), paint);
        }
    }
}
