/*
 * Handles a tap inside a preview page. It walks up to the page's row, asks the pager for that
 * row's adapter position and looks the item up in the activity's media list. For a selected item
 * it starts the video player with the item's path. The pager and the list are both read from the
 * activity that the adapter holds.
 */
package app.ui.misc;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.obvetro.memoir.R;
import com.obvetro.memoir.ui.AlbumPreviewActivity;
import com.obvetro.memoir.ui.VideoPlayerActivity;

import app.common.AppUtils;
import app.model.MediaInfo;

/**
 * Opens the video player for a selected media item in the album preview pager.
 */
public final class AlbumVideoPlayClickListener implements View.OnClickListener {
    public final AlbumPreviewAdapter adapter;

    public AlbumVideoPlayClickListener(AlbumPreviewAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        // The tapped view may be a child, so the click walks up to the row root before asking the
        // pager for its position.
        View target = AppUtils.findParentViewById(view, R.id.rl_parent);
        if (target == null) {
            return;
        }
        AlbumPreviewActivity activity = adapter.activity;
        RecyclerView recyclerView = activity.pager;
        recyclerView.getClass();
        // A row being removed or not yet laid out reports a negative position, and that ends the
        // tap here.
        int position = recyclerView.getChildAdapterPosition(target);
        if (position< 0) {
            return;
        }
        // The adapter position is used directly as an index into mediaList, so the pager and the
        // list must stay in the same order.
        MediaInfo info = (MediaInfo) activity.mediaList.get(position);
        // Only selected items open a preview; taps on unselected items do nothing.
        if (!info.selected) {
            return;
        }

//		预览视频
        Intent intent = new Intent(activity, VideoPlayerActivity.class);
        intent.putExtra("path", info.path);
        activity.startActivity(intent);
        // Zero animations make the player appear without a transition.
        activity.overridePendingTransition(0,0);
    }
}
