/*
 * Handles taps on the media rows of the article editor list. It climbs from the tapped view to its
 * rl_parent row and asks the activity's RecyclerView for that row's adapter position. That index
 * selects a MediaItem from activity.items. A video or image item with no path starts the matching
 * picker. One that already has a path opens a three-entry MiddleMenuDialog whose choice goes to an
 * ArticleEditMenuListener. Items of other types are ignored.
 */
package app.ui.misc;

import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.obvetro.memoir.R;
import com.obvetro.memoir.ui.ArticleEditActivity;

import java.util.ArrayList;

import app.common.AppUtils;
import app.dialog.MiddleMenuDialog;
import app.model.MediaItem;
import app.model.MediaType;

public final class ArticleEditItemClickListener implements View.OnClickListener {
    public final ArticleItemHolder owner;

    public ArticleEditItemClickListener(ArticleItemHolder articleItemHolder) {
        this.owner = articleItemHolder;
    }

    @Override
    public void onClick(View v) {
        // A tap whose view has no rl_parent ancestor yields null and is ignored.
        View rowView = AppUtils.findParentViewById(v, R.id.rl_parent);
        if (rowView == null) {
            return;
        }
        ArticleItemHolder holder = this.owner;
        holder.adapter.activity.recyclerView.getClass();
        final int index = holder.adapter.activity.recyclerView.getChildAdapterPosition(rowView);
        // getChildAdapterPosition returns RecyclerView.NO_POSITION (-1) for a row that has no
        // adapter position at the moment, so such taps are dropped.
        if (index < 0) {
            return;
        }
        final ArticleEditActivity activity = holder.adapter.activity;
        final MediaItem mediaItem = (MediaItem) activity.items.get(index);
        activity.getClass();
        if (mediaItem == null || mediaItem.type == null) {
            return;
        }
        MediaType type = mediaItem.type;
        int ordinal = type.ordinal();
        // ordinal 2 is a video item, ordinal 3 an image item
        if (ordinal == 2) {
            if (TextUtils.isEmpty(mediaItem.path)) {
                // The picker result is matched back to this item through pendingItem and
                // pendingIndex, so both are set before pickVideo runs.
                activity.pendingItem = mediaItem;
                activity.pendingIndex = index;
                activity.pickVideo();
            } else {
                ArrayList<Integer> items = new ArrayList<>();
                items.add(R.string.articleedit_view_video);
                items.add(R.string.articleedit_replace_video);
                items.add(R.string.articleedit_delete_video);
                MiddleMenuDialog dialog = new MiddleMenuDialog(items, activity);
                // The menu entries are in view, replace, delete order, and the listener gets 1 as
                // its last argument here and 0 in the image branch.
                dialog.callback = new ArticleEditMenuListener(activity, mediaItem, index, 1);
                dialog.show();
            }
        } else if (ordinal == 3) {
            if (TextUtils.isEmpty(mediaItem.path)) {
                // Unlike the video case, the image picker receives the item and index as arguments
                // instead of through activity fields.
                activity.pickImage(mediaItem, index);
            } else {
                ArrayList<Integer> items = new ArrayList<>();
                items.add(R.string.articleedit_view_image);
                items.add(R.string.articleedit_replace_image);
                items.add(R.string.articleedit_delete_image);
                MiddleMenuDialog dialog = new MiddleMenuDialog(items, activity);
                dialog.callback = new ArticleEditMenuListener(activity, mediaItem, index, 0);
                dialog.show();
            }
        }
    }
}
