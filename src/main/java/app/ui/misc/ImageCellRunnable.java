/*
 * Updates the upload views of an article image cell. Action 0 shows the broken-image state. Any
 * other action shows progress reset to zero, but only if the cell still shows the same item.
 */
package app.ui.misc;

import com.obvetro.memoir.R;

public final class ImageCellRunnable implements Runnable {
    public final int action;
    public final ArticleUploadCallback cell;

    public ImageCellRunnable(ArticleUploadCallback callback, int action) {
        this.action = action;
        this.cell = callback;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0: {
                ArticleUploadTask task = this.cell.task;
                if (task.progress != null) {
                    // The raw visibility values are View constants: 8 is GONE and 0 is VISIBLE.
                    task.progress.setVisibility(8);
                }
                task.thumbView.setImageResource(R.drawable.articleedit_broken);
                task.thumbView.setVisibility(0);
                task.coverView.setVisibility(8);
                return;
            }
            default: {
                ArticleUploadTask task = this.cell.task;
                Object tag = task.thumbView.getTag();
                // The thumbnail's tag records which task the view was last bound to. If that
                // task's item differs, the view has been reused for another item and is left
                // alone.
                if (tag instanceof ArticleUploadTask) {
                    ArticleUploadTask oldHolder = (ArticleUploadTask) tag;
                    if (oldHolder == null || oldHolder.item != task.item) {
                        return;
                    }
                    if (task.progress != null) {
                        task.progress.setVisibility(0);
                        task.progress.setProgress(0.0f);
                    }
                    task.thumbView.setVisibility(8);
                    task.coverView.setVisibility(8);
                    return;
                }

                return;
            }
        }
    }
}
