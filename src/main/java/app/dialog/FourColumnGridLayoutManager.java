/*
 * Lays out items in four columns and, after each layout pass, makes every row as tall as its
 * tallest attached child. Each row is scanned twice: once for the maximum height, once to set
 * shorter children's layout height to it.
 */
package app.dialog;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 四列网格LayoutManager，布局完成后将每行子项高度统一为该行最高者
 */
public final class FourColumnGridLayoutManager extends GridLayoutManager {

    public final RecyclerView recyclerView;

    public FourColumnGridLayoutManager(RecyclerView recyclerView1) {
        super(null, 4);
        recyclerView = recyclerView1;
    }

    @Override
    public final void onLayoutCompleted(androidx.recyclerview.widget.RecyclerView.State state) {
        super.onLayoutCompleted(state);

        if (recyclerView == null) return;

        // 查找最大行高
        final int spanCount = getSpanCount();
        // Counts attached children, not adapter items, and groups them from index 0, so rows match
        // only when the first attached child starts a row.
        final int itemCount = recyclerView.getChildCount();
        for (int i = 0; i < itemCount; i += spanCount) {
            int maxH = 0;
            for (int s = 0; s < spanCount; s++) {
                int pos = i + s;
                if (pos >= itemCount) break;
                View childView = recyclerView.getChildAt(pos);
                if (childView != null) {
                    int height = childView.getHeight();
                    if (height > maxH) maxH = height;
                }
            }
            for (int s = 0; s < spanCount; s++) {
                int pos = i + s;
                if (pos >= itemCount) break;
                View childView = recyclerView.getChildAt(pos);
                // Example: heights 40, 60, 50, 60 become 60 for all four; the two already at 60
                // are left untouched.
                if (childView != null && childView.getHeight() != maxH) {
                    ViewGroup.LayoutParams lp = childView.getLayoutParams();
                    lp.height = maxH;
                    childView.setLayoutParams(lp);
                }
            }
        }
    }
}
