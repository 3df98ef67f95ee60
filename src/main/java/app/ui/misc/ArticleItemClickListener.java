/*
 * Opens an item of the article editor list for editing when its row is tapped. The row's adapter
 * position selects a MediaItem from activity.items. An item whose type ordinal is 0 and whose text
 * is null or empty goes to startItemEdit, and every other item goes to editItemAt.
 */
package app.ui.misc;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.obvetro.memoir.R;
import com.obvetro.memoir.ui.ArticleEditActivity;

import app.common.AppUtils;
import app.model.MediaItem;

public final class ArticleItemClickListener implements View.OnClickListener {
    public final ArticleItemHolder owner;

    public ArticleItemClickListener(ArticleItemHolder articleItemHolder) {
        this.owner = articleItemHolder;
    }

    @Override
    public void onClick(View v) {
        View rowView = AppUtils.findParentViewById(v, R.id.rl_parent);
        if (rowView == null) {
            return;
        }
        ArticleItemHolder holder = this.owner;
        holder.adapter.activity.recyclerView.getClass();
        final int index = holder.adapter.activity.recyclerView.getChildAdapterPosition(rowView);
        // A negative position means the row has no adapter position at the moment, and the tap is
        // skipped.
        if (index < 0) {
            return;
        }
        ArticleEditActivity activity = holder.adapter.activity;
        MediaItem mediaItem = (MediaItem) activity.items.get(index);
        if (mediaItem.type.ordinal() != 0) {
            ArticleEditActivity.editItemAt(activity, index);
        } else if (mediaItem.txt == null || mediaItem.txt.isEmpty()) {
            ArticleEditActivity.startItemEdit(activity, mediaItem, index);
        } else {
            ArticleEditActivity.editItemAt(activity, index);
        }
    }
}
