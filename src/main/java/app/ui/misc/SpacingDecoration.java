/*
 * Adds 2dp on both sides of each item along one axis: left and right for HORIZONTAL, and top and
 * bottom for any other value. Neighboring items therefore end up 4dp apart. onDraw paints nothing,
 * so the list background shows in the gaps.
 */
package app.ui.misc;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class SpacingDecoration extends RecyclerView.ItemDecoration {
    public final int orientation;
    public SpacingDecoration(int o) {
        orientation = o;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        switch (orientation) {
            case RecyclerView.HORIZONTAL:
                int h = ViewUtils.dpToPx(2);
                outRect.set(h, 0, h, 0);
                break;

            default:
                int v = ViewUtils.dpToPx(2);
                outRect.set(0, v, 0, v);
                break;
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // do nothing
    }
}
