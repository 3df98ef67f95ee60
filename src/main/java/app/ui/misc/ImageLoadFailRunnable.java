/*
 * Switches an article image cell to the broken-image state after a failed load, but only if the
 * thumbnail is still bound to the same item.
 */
package app.ui.misc;

import android.view.View;

import com.obvetro.memoir.R;

public final class ImageLoadFailRunnable implements Runnable {
    public final ArticleUploadTask holder;

    public ImageLoadFailRunnable(ArticleUploadTask task) {
        this.holder = task;
    }

    @Override
    public final void run() {
        Object tag = this.holder.thumbView.getTag();
        // The tag check skips views that were reused for another item between scheduling and
        // running this task.
        if (!(tag instanceof ArticleUploadTask)) {
            return;
        }
        ArticleUploadTask oldHolder = (ArticleUploadTask) tag;
        if (oldHolder == null || oldHolder.item != this.holder.item) {
            return;
        }
        View view = this.holder.progress;
        if (view != null) {
            view.setVisibility(View.GONE);
        }
        this.holder.thumbView.setImageResource(R.drawable.articleedit_broken);
        this.holder.thumbView.setVisibility(View.VISIBLE);
        this.holder.coverView.setVisibility(View.GONE);
    }
}
