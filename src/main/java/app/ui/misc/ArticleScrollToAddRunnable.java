/*
 * Once the article list is scrolled to its end and the last item's add button is showing, sets the
 * insert position after that item. It then posts, 300 ms later, a follow-up task built from this
 * runnable, the item's type and the add button.
 */
package app.ui.misc;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.model.MediaItem;
import app.model.MediaType;

import com.obvetro.memoir.R;
import com.obvetro.memoir.ui.ArticleEditActivity;

public final class ArticleScrollToAddRunnable implements Runnable {
    public final ArticleEditActivity activity;

    public ArticleScrollToAddRunnable(ArticleEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        ArticleEditActivity activity = this.activity;
        // canScrollVertically(1) is true while more content lies below, so nothing happens until
        // the bottom is reached.
        if (activity.recyclerView.canScrollVertically(1)) {
            return;
        }
        LinearLayoutManager layoutManager = (LinearLayoutManager) activity.recyclerView.getLayoutManager();
        if (layoutManager == null) {
            return;
        }
        final int index = activity.adapter.getLastIndex();
        View view = layoutManager.findViewByPosition(index);
        if (view == null) {
            return;
        }
        View addRb = view.findViewById(R.id.iv_add_rb);
        if (addRb == null || addRb.getVisibility() != View.VISIBLE) {
            return;
        }
        // New content goes after the last item, hence index + 1.
        activity.insertPosition = index + 1;
        final MediaType item = ((MediaItem) activity.items.get(index)).type;
        activity.recyclerView.postDelayed(new android.support.v4.media.h_2(this, item, addRb, 7), 300L);
    }
}
