/*
 * Draws row separators and spacing for three kinds of RecyclerView lists, and the constructor that
 * was used picks the behavior. The outline and reference-chapter constructors share a 2dp white
 * fill paint, while the editor constructor uses a 1px translucent stroke. getItemOffsets reserves
 * the space and onDraw paints into it, and both switch on the same kind value, so the two must
 * stay in step. The first two kinds add a bottom gap under a row only when the following item has
 * depth above zero. The editor kind pads each cell horizontally and strokes bottom edges in a
 * grid.
 */
package app.ui.misc;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.model.Outline;
import com.obvetro.memoir.ui.OutlineFragment;
import com.obvetro.memoir.ui.OutlineReferFragment;
import com.obvetro.memoir.widget.CustomEditView;

public final class DividerDecoration extends RecyclerView.ItemDecoration {
    // Common fields
    public final Paint paint;
    public final int dividerSize;

    /**
     * Each switch uses this to pick its branch: 0 for the outline fragment, 1 for the reference
     * fragment, 2 for the editor. Both switches handle 2 as their default case.
     */
    public final int kind;
    /**
     * The owner passed to the constructor. Each branch casts it back to the type its kind implies,
     * so kind and with must always come from the same constructor.
     */
    public final Object with;

    public DividerDecoration(OutlineFragment fragment) {
        kind = 0;
        with = fragment;
        // The gap height in pixels. It is used both as the reserved bottom offset and as the
        // height of the drawn bar, so the bar exactly fills the gap.
        dividerSize = ViewUtils.dpToPx(2);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.parseColor("#ffffff"));
        paint.setStyle(Paint.Style.FILL);
    }

    public DividerDecoration(OutlineReferFragment fragment) {
        kind = 1;
        with = fragment;
        dividerSize = ViewUtils.dpToPx(2);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.parseColor("#ffffff"));
        paint.setStyle(Paint.Style.FILL);
    }

    public DividerDecoration(CustomEditView editor) {
        kind = 2;
        with = editor;
        dividerSize = 1; // 1像素边框
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.parseColor("#11000000")); // 半透明黑色
        paint.setStyle(Paint.Style.STROKE);
        // The stroke width equals dividerSize, so the line is as thick as the horizontal padding
        // reserved for each cell.
        paint.setStrokeWidth(dividerSize);
    }





    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        switch (kind) {
            case 0: {
                {
                    // getChildAdapterPosition returns -1 (RecyclerView.NO_POSITION) for views that
                    // are being removed or are not yet bound, and such views get no gap.
                    int position = parent.getChildAdapterPosition(view);
                    OutlineFragment self = (OutlineFragment) with;
                    // Requiring position < size - 1 guarantees that a following item exists. For
                    // example, with 5 items, positions 0 to 3 may get a gap and position 4 never
                    // does.
                    if (position != -1 && position < self.items.size() - 1) {

                        // The adapter's getNextItem result decides the gap. A null result or depth
                        // 0 leaves the row flush, which is the same test onDraw applies for this
                        // kind.
                        Outline currentTopic = self.outlineAdapter.getNextItem(position);
                        boolean hasNested = currentTopic != null && self.outlineAdapter.getDepth(currentTopic) > 0;
                        if (hasNested) {
                            outRect.set(0, 0, 0, dividerSize);
                        } else {
                            outRect.set(0, 0, 0, 0);
                        }
                    } else {
                        outRect.set(0, 0, 0, 0);
                    }
                    return;
                }
            }


            case 1: {
                {
                    int position = parent.getChildAdapterPosition(view);
                    OutlineReferFragment self = (OutlineReferFragment) with;
                    if (position != -1 && position < self.visibleChapters.size() - 1) {

                        // Reads position + 1 directly; the size check above keeps that index
                        // within the list.
                        Outline nextChapter = (Outline) self.visibleChapters.get(position + 1);
                        boolean hasNested = self.chapterAdapter.getDepth(nextChapter) > 0;
                        if (hasNested) {
                            outRect.set(0, 0, 0, dividerSize);
                        } else {
                            outRect.set(0, 0, 0, 0);
                        }
                    } else {
                        outRect.set(0, 0, 0, 0);
                    }
                    return;
                }
            }


            default: {

                {
                    // For the editor grid, every cell gets dividerSize on its left and right and
                    // no vertical offset.
                    outRect.set(dividerSize, 0, dividerSize, 0);
                    return;
                }

            }

        }

    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        switch (kind) {
            case 0: {
                {
                    // Only attached children are visited, so bars are painted for on-screen rows
                    // only.
                    int childCount = parent.getChildCount();
                    for (int i = 0; i < childCount; i++) {
                        View child = parent.getChildAt(i);
                        int position = parent.getChildAdapterPosition(child);
                        OutlineFragment self = (OutlineFragment) with;
                        if (position != -1 && position < self.items.size() - 1) {
                            Outline currentTopic = (Outline) self.items.get(position);
                            Outline nextTopic = self.outlineAdapter.getNextItem(position);

                            // 只在有子项的主题后绘制分隔条
                            boolean hasChildren = nextTopic != null && self.outlineAdapter.getDepth(nextTopic) > 0;

                            if (hasChildren) {
                                int left = child.getLeft();
                                int right = child.getRight();
                                // The bar starts at the child's bottom and extends dividerSize
                                // down, landing in the gap that getItemOffsets reserved.
                                int top = child.getBottom();
                                int bottom = top + dividerSize;
                                c.drawRect(left, top, right, bottom, paint);
                            }
                        }
                    }
                    return;
                }
            }


            case 1: {
                {
                    int childCount = parent.getChildCount();
                    for (int i = 0; i < childCount; i++) {
                        View child = parent.getChildAt(i);
                        int position = parent.getChildAdapterPosition(child);
                        OutlineReferFragment self = (OutlineReferFragment) with;
                        if (position != -1 && position < self.visibleChapters.size() - 1) {
                            Outline currentChapter = (Outline) self.visibleChapters.get(position);
                            // The size check above keeps position + 1 within visibleChapters.
                            Outline nextChapter = (Outline) self.visibleChapters.get(position + 1);

                            boolean hasChildren = self.chapterAdapter.getDepth(nextChapter) > 0;

                            if (hasChildren) {
                                int left = child.getLeft();
                                int right = child.getRight();
                                int top = child.getBottom();
                                int bottom = top + dividerSize;
                                c.drawRect(left, top, right, bottom, paint);
                            }
                        }
                    }
                    return;
                }
            }


            default: {

                {
                    androidx.recyclerview.widget.RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
                    // With any other layout manager nothing is drawn, though getItemOffsets still
                    // pads the cells.
                    if (!(layoutManager instanceof GridLayoutManager)) {
                        return;
                    }
                    GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
                    int spanCount = gridLayoutManager.getSpanCount();
                    int itemCount = parent.getAdapter().getItemCount();
                    int itemAmount = itemCount;
                    int childCount = parent.getChildCount();

                    for (int i = 0; i < childCount; i++) {
                        View child = parent.getChildAt(i);
                        int itemRow = (int) (i / spanCount); // 当前子项所在行
                        // Rounds the row count up. For example, 7 items in 3 spans give ceil(7 /
                        // 3) = 3 rows, so the last row index is 2.
                        int totalRows = (int) Math.ceil(itemAmount * 1f / spanCount);

                        // 左、上、右、下。
                        int left = child.getLeft() + dividerSize;
                        int top = child.getTop();
                        int right = child.getRight() - dividerSize;
                        // The line sits dividerSize above the child's bottom and is inset by
                        // dividerSize on each side, so it is drawn inside the cell.
                        int bottom = child.getBottom() - dividerSize;

                        // itemRow == totalRows - 1 是最後一行，不要畫下沿線
                        boolean drawBottomBorder = itemRow != (totalRows - 1);
                        if (drawBottomBorder) {
                            c.drawLine(left, bottom, right, bottom, paint);
                        }
                    }
                    return;
                }


            }

        }

    }
}
