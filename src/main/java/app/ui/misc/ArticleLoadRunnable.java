/*
 * Moves freshly loaded article content into ArticlePreviewActivity and then asks it to redraw. The
 * activity's three shared lists are cleared and refilled first, and the liked flag is set before
 * any refresh call runs. This way refreshItems, updateLikeState and updateVisibility all see the
 * complete new state. The loading dialog is dismissed last.
 */
package app.ui.misc;

import com.obvetro.memoir.ui.ArticlePreviewActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 把加载好的文章内容刷新到界面中
 */
public final class ArticleLoadRunnable implements Runnable {

    public final ArticlePreviewActivity activity;
    public final List items;
    public final List sections;
    public final List extras;
    public final boolean showHint;

    public ArticleLoadRunnable(ArticlePreviewActivity activity, ArrayList items, ArrayList sections, ArrayList extras, boolean showHint) {
        this.activity = activity;
        this.items = items;
        this.sections = sections;
        this.extras = extras;
        this.showHint = showHint;
    }

    @Override
    public void run() {
        ArticlePreviewActivity activity = this.activity;
        ArrayList allItems = activity.items;
        allItems.clear();
        // The article title is inserted as row 0, so each loaded item lands one position after its
        // index in the given list.
        allItems.add(new TextHolder(activity.article.title));
        allItems.addAll(this.items);
        ArrayList localItems = activity.localItems;
        localItems.clear();
        // addAll copies the element references into the activity's own list, so later edits to the
        // passed lists do not reach the activity.
        localItems.addAll(this.sections);
        ArrayList remoteItems = activity.remoteItems;
        remoteItems.clear();
        remoteItems.addAll(this.extras);
        activity.liked = this.showHint;
        activity.refreshItems();
        activity.updateLikeState();
        activity.updateVisibility();
        activity.dataLoader.dismiss();
    }
}
