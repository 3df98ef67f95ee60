/*
 * Draws a divider of fixed height below each RecyclerView item except the last. getItemOffsets
 * reserves dividerHeight pixels under each item, and onDraw fills that gap with a rectangle. The
 * rectangle spans the list's inner width, indented by startInset on the left and endInset on the
 * right.
 */
package app.ui.misc;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class SeparatorDecoration2 extends androidx.recyclerview.widget.RecyclerView.ItemDecoration {
    public final int dividerHeight;
    public final Paint dividerPaint;
    public final int startInset;
    public final int endInset;

    public SeparatorDecoration2(int height, int start, int end) {
        dividerHeight = height;
        startInset = start;
        endInset = end;
        dividerPaint = new Paint();
        // -1118482 is the ARGB int 0xFFEEEEEE, an opaque light grey.
        dividerPaint.setColor(-1118482);
        dividerPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // A missing adapter gives itemCount 0, so the last index becomes -1, the same value
        // RecyclerView uses for NO_POSITION.
        int itemCount = parent.getAdapter() != null ? parent.getAdapter().getItemCount() : 0;
        // No divider below the last item
        if (position == itemCount - 1) {
            outRect.set(0, 0, 0, 0);
        } else {
            outRect.set(0, 0, 0, dividerHeight);
        }
    }

    @Override
    public final void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int childCount = parent.getChildCount();
        int itemCount = parent.getAdapter() != null ? parent.getAdapter().getItemCount() : 0;
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            // The test uses the adapter position, not the child index i, because only the children
            // currently laid out are looped over. The last item is skipped to match its zero
            // offset from getItemOffsets.
            if (position != itemCount - 1) {
                RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams)child.getLayoutParams();
                // The divider starts below the child's bottom margin and fills the gap reserved in
                // getItemOffsets. For example, a bottom of 400, a margin of 0 and a height of 2
                // fill 400 to 402.
                int top = child.getBottom() + lp.bottomMargin;
                int bottom = top + dividerHeight;
                int left = parent.getPaddingLeft() + startInset;
                int right = parent.getWidth() - parent.getPaddingRight() - endInset;
                c.drawRect(left, top, right, bottom, dividerPaint);
            }
        }
    }
}
