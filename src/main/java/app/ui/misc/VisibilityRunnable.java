/*
 * Switches the views of the ThumbnailLoader held by a MainThreadCallback. Mode 0 hides the image
 * and progress and shows task.view; any other mode shows the progress reset to 0 and hides
 * task.view.
 */
package app.ui.misc;

import android.view.View;

/**
 * 可见性设置任务
 */
public final class VisibilityRunnable implements Runnable {

    /**
     * task type
     */
    public final int mode;
    /**
     * owner
     */
    public final MainThreadCallback owner;

    /**
     * 构造函数
     *
     * @param owner owner
     * @param mode type
     */
    public VisibilityRunnable(MainThreadCallback owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                // The owner's task must be a ThumbnailLoader, or the cast throws
                // ClassCastException.
                ThumbnailLoader task = (ThumbnailLoader) this.owner.task;
                task.image.setVisibility(View.GONE);
                task.progress.setVisibility(View.GONE);
                task.view.setVisibility(View.VISIBLE);
                break;
            }
            default: {
                ThumbnailLoader task = (ThumbnailLoader) this.owner.task;
                task.progress.setVisibility(View.VISIBLE);
                task.progress.setProgress(0f);
                task.view.setVisibility(View.GONE);
                break;
            }
        }
    }
}
