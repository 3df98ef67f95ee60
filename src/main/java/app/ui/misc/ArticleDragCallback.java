/*
 * Lets the article edit list be reordered by vertical drag and saves the new order once the drag
 * ends. onMove swaps entries in the activity's items list live and records the first source
 * position and the latest target position. If the net move changed position, clearView then walks
 * the whole list and renumbers items from 1. For each changed row it writes the database row,
 * marks it unpushed and hands it to syncItem. The trailing footer row (view type 1) can be neither
 * dragged nor dropped onto. Long-press drag is off, so a drag must be started through
 * ItemTouchHelper.startDrag.
 */
package app.ui.misc;

import android.content.ContentValues;

import androidx.recyclerview.widget.RecyclerView;

import app.model.MediaItem;
import app.writing.WritingDao;

import com.obvetro.memoir.ui.ArticleEditActivity;

import java.util.Collections;

/**
 * 可拖动 ItemTouchHelper
 */
public final class ArticleDragCallback extends androidx.recyclerview.widget.ItemTouchHelper.Callback {
    public final ArticleEditActivity activity;
    /**
     * -1 means no drag is in progress; both fields go back to -1 at the end of every clearView.
     */
    public int fromPosition = -1;
    public int toPosition = -1;

    public ArticleDragCallback(ArticleEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean isLongPressDragEnabled() {
        return false;
    }

    /**
     * Drag flags 3 are ItemTouchHelper.UP | DOWN (1 | 2) and swipe flags are 0, so rows move only
     * vertically and onSwiped is never reached.
     */
    @Override
    public final int getMovementFlags(RecyclerView recyclerView, androidx.recyclerview.widget.RecyclerView.ViewHolder viewHolder) {
        // 最后一个项目不允许拖动。
        if (viewHolder.getItemViewType() == 1) {
            // 不允许拖动，也不允许左右滑动。
            return makeMovementFlags(0, 0);
        }
        // 允许上下拖动。
        return makeMovementFlags(3, 0);
    }

    @Override
    public final boolean onMove(RecyclerView recyclerView, androidx.recyclerview.widget.RecyclerView.ViewHolder viewHolder, androidx.recyclerview.widget.RecyclerView.ViewHolder target) {
        // 最后一个项目不允许拖入。
        if (viewHolder.getItemViewType() == 1 || target.getItemViewType() == 1) {
            return false;
        }
        ArticleEditActivity activity = this.activity;
        int adapterPosition = viewHolder.getBindingAdapterPosition();
        int adapterPosition2 = target.getBindingAdapterPosition();
        // 如果是第一次拖动，则设置 起始位置。
        if (fromPosition == -1) {
            // Only the first onMove of a drag sets fromPosition, while toPosition follows every
            // step. Dragging index 1 past 2 and 3 to 4 ends with from=1 and to=4. Dragging out and
            // back ends with from equal to to, and nothing is saved.
            fromPosition = adapterPosition;
        }
        // 移动时，设置 结束位置。
        toPosition = adapterPosition2;
        // 当前位移。
        Collections.swap(activity.items, adapterPosition, adapterPosition2);
        // The list swap and notifyItemMoved happen together, so adapter positions keep matching
        // items for the next onMove of the same drag.
        activity.adapter.notifyItemMoved(adapterPosition, adapterPosition2);
        return true;
    }

    @Override
    public final void clearView(RecyclerView rv, androidx.recyclerview.widget.RecyclerView.ViewHolder viewHolder) {
        // The superclass call restores the dragged view's default appearance before any saving
        // starts.
        super.clearView(rv, viewHolder);

        // 如果拖动结束，并且上下位置不同，则保存顺序。
        if (fromPosition != -1 && toPosition != -1 && fromPosition != toPosition) {
            ArticleEditActivity activity = this.activity;

            // 依次检查（变化的）项目，并推送和保存到本地库。
            WritingDao dao = new WritingDao(activity);
            // One DAO is opened for the whole renumbering pass and closed after the loop.
            dao.openDatabase();

            for (int i = 0; i < activity.items.size(); i++){
                MediaItem item = activity.items.get(i);
                // Only rows whose stored position differs from i + 1 are written. If positions
                // were already 1..n, moving index 1 to index 4 rewrites only indices 1 through 4.
                long position3 = i + 1; // 从 1 开始。
                if (item.position != position3) {
                    // 更新 顺序号。
                    item.position = position3;
                    // 标记为未推送。
                    item.version = 0;
                    // 更新时间设为当前时间。
                    item.syncTime = System.currentTimeMillis();
                    // 准备 ContentValues，供更新本地库。
                    ContentValues cv = new ContentValues();
                    cv.put("orderNum", item.position);
                    cv.put("updateTime", item.syncTime);
                    cv.put("pushed", item.version);
                    dao.updateContent(item.localId,cv, activity.userId);
                    // 标记内容已变化。
                    activity.contentChanged = true;
                    // 刷新界面显示
                    activity.adapter.notifyItemChanged(i);
                    // 同步该项目。
                    activity.syncItem(item);
                }
            }

            dao.close();

            activity.updateEmptyView();

            // The chapter's sync time and the save-time display are refreshed once per completed
            // reorder, not once per row.
            activity.chapter.lastSync = System.currentTimeMillis();
            activity.updateSaveTime();

            ViewUtils.logEvent(23, "SUC");
        }

        // The reset also runs for drags with no net move, so the next drag starts from a clean
        // state.
        fromPosition = -1;
        toPosition = -1;
    }

    @Override
    public final void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // 不允许左右滑动（滑动标志为 0），不会被调用。
    }
}
