/*
 * Lists the album preview's selected media as a strip of thumbnails. Each bind tags the row with
 * its index, queues a thumbnail load on the activity's executor, and marks the row selected when
 * its index equals selectedIndex. That selected state switches on the themed border built in
 * onCreateViewHolder. Rows read selectedList live, so changes to it need an adapter notify.
 */
package app.ui.misc;

import android.view.View;

import androidx.appcompat.widget.SelectedThumbnailLoader;
import androidx.recyclerview.widget.RecyclerView;

import app.common.ColorUtils;
import app.model.MediaInfo;

import com.obvetro.memoir.R;
import com.obvetro.memoir.ui.AlbumPreviewActivity;
import com.obvetro.widget.RLRoundCorner;

/**
 * 相册预览中已选媒体缩略图列表的适配器。
 *
 * <p>高亮显示当前选中的条目。</p>
 */
public final class SelectedMediaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public final AlbumPreviewActivity activity;
    public int selectedIndex;

    public SelectedMediaAdapter(AlbumPreviewActivity activity) {
        this.activity = activity;

        // The current pager page maps to an index in the selected list; -1 means that page is not
        // selected and no thumbnail is highlighted.
        if (activity.findSelectedIndex(this.activity.pager.getCurrentItem()) < 0) {
            this.selectedIndex = -1;
        } else {
            this.selectedIndex = this.activity.findSelectedIndex(this.activity.pager.getCurrentItem());
        }
    }

    @Override
    public int getItemCount() {
        return this.activity.selectedList.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int index) {
        AlbumPreviewHolder viewHolder = (AlbumPreviewHolder) holder;
        MediaInfo item = (MediaInfo) this.activity.selectedList.get(index);

        // The row index is stored as the view's tag so the background thumbnail task can check
        // that the view has not been rebound to another item.
        Integer tag = index;
        viewHolder.itemView.setTag(tag);

        // Every bind queues a load, even for a rebound holder, and the stored tag is what tells an
        // outdated load from the current one.
        this.activity.executor.execute(new SelectedThumbnailLoader(
                this,
                item,
                viewHolder,
                index,
                1
        ));

        // Only the row at selectedIndex is selected; with -1 no row is, since indices start at 0.
        viewHolder.itemView.setSelected(index == this.selectedIndex);
        // The listener holds only the adapter, not the index, so it does not go stale when the
        // holder is rebound.
        viewHolder.itemView.setOnClickListener(new AlbumPreviewClickListener(this));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(android.view.ViewGroup parent, int viewType) {
        View view = StringUtils.inflate(parent, R.layout.recycler_albumpreview_select, parent, false);
        AlbumPreviewHolder holder = new AlbumPreviewHolder(view);

        // Example: at 3x density, 5dp gives 15 px for the outer corners. The border below then
        // uses 15 - 3 = 12 px with a 6 px stroke.
        int radius = ViewUtils.dp2px(5.0F);
        float[] radii = new float[]{
                radius, radius,
                radius, radius,
                radius, radius,
                radius, radius
        };

        ((RLRoundCorner) view).setRadii(radii);
        // The theme colour is read once per created holder, so existing holders keep their old
        // border colour after a theme change until they are recreated.
        int color = ColorUtils.getThemeColor();
        // The stroke radius is 1dp smaller than the outer corner so the border sits inside the
        // rounded clip.
        radius -= ViewUtils.dp2px(1.0F);
        int stroke = ViewUtils.dp2px(2.0F);
        // The state_selected attribute ties the themed stroke to the selected state, which
        // onBindViewHolder sets only on the current row.
        android.graphics.drawable.StateListDrawable background = ViewUtils.createStrokeStateDrawable(
                16777215,
                color,
                radius,
                stroke,
                android.R.attr.state_selected
        );

        holder.edge.setBackground(background);
        return holder;
    }

}
