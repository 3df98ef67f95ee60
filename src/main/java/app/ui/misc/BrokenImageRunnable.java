/*
 * Shows the broken-image drawable in an ImageLoadThread's image view when the view's tag is an
 * ImageLoadThread holding the same MediaItem. Before that, the progress view, if present, is set
 * to GONE.
 */
package app.ui.misc;

import android.view.View;

import app.model.MediaItem;

import com.obvetro.memoir.R;

public final class BrokenImageRunnable implements Runnable {
    public final ImageLoadThread holder;

    public BrokenImageRunnable(final ImageLoadThread holder) {
        this.holder = holder;
    }

    @Override
    public final void run() {
        final Object tag = this.holder.imageView.getTag();
        if (!(tag instanceof ImageLoadThread)) {
            return;
        }
        final ImageLoadThread lastHolder = (ImageLoadThread)tag;
        if (lastHolder == null) {
            return;
        }
        final MediaItem data = this.holder.data;
        // Only show the broken image if the view still belongs to this item
        if (lastHolder.data != data) {
            return;
        }
        final View progress = this.holder.progress;
        if (progress != null) {
            progress.setVisibility(8);
        }
        this.holder.imageView.setImageResource(R.drawable.articleedit_broken);
        this.holder.imageView.setVisibility(0);
    }
}
