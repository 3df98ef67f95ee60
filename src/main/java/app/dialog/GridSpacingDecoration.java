/*
 * Spaces out the color picker's grid of swatches. The constructor works out one horizontal offset
 * from the screen width and applies it as the RecyclerView's side padding. getItemOffsets then
 * gives each cell that offset on both sides, plus top and bottom gaps based on its row. The parent
 * must use DialogSelectColor$MyGridLayoutManager, or the cast in getItemOffsets fails.
 */
package app.dialog;

import app.ui.misc.ViewUtils;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.obvetro.widget.DialogSelectColor$MyGridLayoutManager;

public final class GridSpacingDecoration extends androidx.recyclerview.widget.RecyclerView.ItemDecoration {

    public final int leftOffset0;
    public final int rightOffset0;
    public final int leftOffset1;
    public final int rightOffset1;
    public final int leftOffset2;
    public final int rightOffset2;
    public final int leftOffset3;
    public final int rightOffset3;
    public final int leftOffset4;
    public final int rightOffset4;

    public GridSpacingDecoration(ColorPickerDialog picker) {
        //设置两边的空隙
        int screenWidth = ViewUtils.getScreenWidth(); //屏幕宽度
        // Worked example: on a 1080px screen at 3x density, 30dp is 90px, so contentWidth = 1080 -
        // 450 = 630, and 630 / 12 = 52.5, which truncates to 52px. Every left and right offset
        // ends up with this one value.
        int v = 30;
        int margin = ViewUtils.dp2px(v);
        int contentWidth = screenWidth - margin * 5;
        this.rightOffset4 = this.leftOffset4 = (int) (contentWidth / 12f);
        this.leftOffset3 = this.rightOffset4;
        this.rightOffset3 = this.leftOffset4;
        this.leftOffset2 = this.rightOffset3;
        this.leftOffset0 = this.rightOffset0 = this.rightOffset1 = this.leftOffset1 = this.rightOffset2 = this.leftOffset2;
        //设置左右内边距
        picker.recyclerView.setPadding(leftOffset0, 0, leftOffset0, 0);
    }

    @Override
    public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        DialogSelectColor$MyGridLayoutManager layoutManager = (DialogSelectColor$MyGridLayoutManager) parent.getLayoutManager();
        int spanCount = layoutManager.getSpanCount();

        int itemPosition = parent.getChildAdapterPosition(view);
        int totalCount = parent.getAdapter().getItemCount();
        // startOfRow marks the first row. endOfRow marks the last row. With 10 items and 5 spans
        // the last row is positions 5–9; with 12 items it is positions 10–11.
        boolean startOfRow = itemPosition < spanCount;
        boolean endOfRow = totalCount % spanCount == 0 && totalCount - itemPosition <= spanCount
                || totalCount % spanCount != 0 && itemPosition >= (totalCount / spanCount) * spanCount;

        int top = startOfRow ? ViewUtils.dp2px(15) : ViewUtils.dp2px(10); //首行顶部 15，其余 10
        int bottom = endOfRow ? ViewUtils.dp2px(15) : 0;

        // Only columns 0–4 receive offsets. A cell in a later column, or at NO_POSITION (-1, which
        // gives a column of -1), keeps outRect unchanged apart from nothing being set.
        int col = itemPosition % spanCount;
        if (col == 0) {
            outRect.set(leftOffset0, top, rightOffset0, bottom);
        } else if (col == 1) {
            outRect.set(leftOffset1, top, rightOffset1, bottom);
        } else if (col == 2) {
            outRect.set(leftOffset2, top, rightOffset2, bottom);
        } else if (col == 3) {
            outRect.set(leftOffset3, top, rightOffset3, bottom);
        } else if (col == 4) {
            outRect.set(leftOffset4, top, rightOffset4, bottom);
        }
    }
}
