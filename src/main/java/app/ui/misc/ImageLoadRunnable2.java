/*
 * Puts a loaded thumbnail into an article upload row, or a broken-image placeholder when the
 * bitmap is null. It does so only if the row still shows the item the load was for.
 */
package app.ui.misc;

import android.graphics.Bitmap;
import android.view.View;

import com.obvetro.memoir.R;

public final class ImageLoadRunnable2 implements Runnable {
    public final Bitmap bitmap;
    public final ArticleUploadCallback target;

    public ImageLoadRunnable2(ArticleUploadCallback target, Bitmap bitmap) {
        this.target = target;
        this.bitmap = bitmap;
    }

    @Override
    public final void run() {
        ArticleUploadCallback holder = this.target;
        // Only update the view if it still shows the same item
        Object tag = holder.task.thumbView.getTag();
        if (!(tag instanceof ArticleUploadTask)) {
            return;
        }
        ArticleUploadTask itemTask = (ArticleUploadTask) tag;
        if (itemTask == null) {
            return;
        }
        long itemId = itemTask.item.localId;
        ArticleUploadTask t = holder.task;
        if (itemId != t.item.localId) {
            return;
        }
        if (this.bitmap != null) {
            View pv = t.progress;
            if (pv != null) {
                pv.setVisibility(8);
            }
            t.thumbView.setVisibility(0);
            t.thumbView.setImageBitmap(this.bitmap);
            t.coverView.setVisibility(0);
            return;
        }
        // For a null bitmap, the progress view is hidden, the broken placeholder is shown and the
        // cover view is hidden.
        View pv = t.progress;
        if (pv != null) {
            pv.setVisibility(8);
        }
        t.thumbView.setImageResource(R.drawable.articleedit_broken);
        t.thumbView.setVisibility(0);
        t.coverView.setVisibility(8);
    }
}
