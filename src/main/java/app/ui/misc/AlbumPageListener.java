/*
 * Keeps an album preview screen in step with its pager. On each page change it moves the
 * highlighted dot in the indicator row, rewrites the "n/total" counter and sets the favorite
 * button from whether the current item is in the selection. It then refreshes the badge, moves the
 * highlight in the thumbnail strip, and shows the crop hint only for items that are not selected.
 * The field position holds the previously handled page, so the old dot can be cleared before the
 * new one is set. It must therefore start as the page shown when the listener is attached.
 */
package app.ui.misc;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.dialog.MarkerType;
import app.model.MediaInfo;

import com.obvetro.memoir.ui.AlbumPreviewActivity;

//图片阅览切换监听。
public final class AlbumPageListener implements MarkerType {
    public final TextView counter;
    /**
     * Last page index handled by onPageSelected; it is overwritten right after the indicator dots
     * are swapped.
     */
    public int position;
    public final LinearLayout indicatorLayer;
    public final AlbumPreviewActivity activity;
    public final LinearLayout favoriteButton;

    public AlbumPageListener(AlbumPreviewActivity activity,
                      int position,
                      LinearLayout indicatorLayer,
                      TextView counter,
                      LinearLayout favoriteButton) {
        this.activity = activity;
        this.indicatorLayer = indicatorLayer;
        this.counter = counter;
        this.favoriteButton = favoriteButton;
        this.position = position;
    }

    public final void onPageSelected(int i) {
        // 更新指示器
        ViewGroup indicatorGroup = indicatorLayer;
        // The bounds checks let a position of -1, or one past the dot count, pass without
        // throwing; such a dot is simply not touched.
        if (position >= 0 && position < indicatorGroup.getChildCount()) {
            indicatorGroup.getChildAt(position).setSelected(false);
        }
        if (i >= 0 && i < indicatorGroup.getChildCount()) {
            indicatorGroup.getChildAt(i).setSelected(true);
        }
        position = i;
        // 更新计数
        String content = (i + 1) + "/" + activity.mediaList.size();
        counter.setText(content);
        int currentItem = activity.pager.getCurrentItem();
        // 根据当前项是否被选中来设置按钮状态
        boolean selected = activity.findSelectedIndex(currentItem) >= 0;
        favoriteButton.setSelected(selected);
        activity.updateSelectBadge();

        // 更新RecyclerView中的选择状态
        int selectedIndex = activity.thumbAdapter.selectedIndex;
        // 当前选中项的ViewHolder
        AlbumPreviewHolder holder = (AlbumPreviewHolder) activity.thumbRecycler.findViewHolderForAdapterPosition(selectedIndex);
        if (holder != null) {
            holder.itemView.setSelected(false);
        }
        // 更新新选中项的ViewHolder
        if (activity.findSelectedIndex(i) >= 0) {
            // The thumbnail adapter is indexed by selection, not by page, so the page index is
            // translated through findSelectedIndex before scrolling.
            activity.thumbAdapter.selectedIndex =activity.findSelectedIndex(i);
            activity.thumbRecycler.smoothScrollToPosition(activity.thumbAdapter.selectedIndex);
            // 设置新选中项的ViewHolder为选中状态
            AlbumPreviewHolder viewHolder = (AlbumPreviewHolder) activity.thumbRecycler.findViewHolderForAdapterPosition(activity.thumbAdapter.selectedIndex);
            if (viewHolder != null) {
                viewHolder.itemView.setSelected(true);
            } else {
                // When the target thumbnail has no bound holder yet, notifyItemChanged asks the
                // adapter to rebind that position rather than setting the view directly.
                activity.thumbAdapter.notifyItemChanged(activity.thumbAdapter.selectedIndex);
            }
        } else {
            // -1 records that no thumbnail is highlighted, because the current page is not in the
            // selection.
            activity.thumbAdapter.selectedIndex = -1;
        }
        // 根据当前图片的状态显示/隐藏裁剪提示文本
        if (activity.mediaList != null && activity.mediaList.size() > currentItem) {
            if (currentItem >= 0) {
                MediaInfo info = activity.mediaList.get(currentItem);
                activity.cropText.setVisibility(info.selected ? View.GONE : View.VISIBLE);
            }
        }
    }
}
