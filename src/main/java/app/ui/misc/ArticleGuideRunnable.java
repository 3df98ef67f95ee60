/*
 * Shows the article editor's content menu near the add button of the last item. It builds and
 * wires the popup on first use, sets the insert hint and the AI option, then anchors the popup.
 */
package app.ui.misc;

import android.view.View;

import app.dialog.ContentMenuPopup;
import app.model.MediaType;

import com.obvetro.memoir.R;
import com.obvetro.memoir.ui.ArticleEditActivity;

public final class ArticleGuideRunnable implements Runnable {
    public final boolean show;
    public final MediaType item;
    public final ArticleEditActivity activity;
    public final View anchorView;

    public ArticleGuideRunnable(View anchorView, MediaType item, ArticleEditActivity activity, boolean show) {
        this.activity = activity;
        this.show = show;
        this.item = item;
        this.anchorView = anchorView;
    }

    @Override
    public final void run() {
        ArticleEditActivity activity = this.activity;
        // The popup is created once and kept on the activity, so later runs reuse it with the same
        // listener.
        if (activity.contentMenu == null) {
            activity.contentMenu = new ContentMenuPopup(activity);
            activity.contentMenu.listener = activity.itemActionListener;
        }
        activity.contentMenu.showInsertHint(this.show, this.item);
        // The AI option is visible only when the article has a text item.
        activity.contentMenu.setAiVisible(activity.hasTextItem());
        androidx.recyclerview.widget.RecyclerView.LayoutManager layoutManager = activity.recyclerView.getLayoutManager();
        int index = activity.adapter.getLastIndex();
        View view = layoutManager.findViewByPosition(index);
        // The last item's view exists only while it is laid out; otherwise the menu falls back to
        // the anchor view passed in.
        if (view != null) {
            View btnView = view.findViewById(R.id.iv_add_rb);
            activity.contentMenu.showNearView(btnView, true);
        } else {
            activity.contentMenu.showNearView(this.anchorView, true);
        }
    }
}
