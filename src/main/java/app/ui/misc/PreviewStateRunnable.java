/*
 * Switches a thumbnail loader's views on the main thread: mode 0 hides the image and progress and
 * shows the placeholder, and any other mode shows the progress reset to zero and hides the
 * placeholder.
 */
package app.ui.misc;

import android.view.View;

public final class PreviewStateRunnable implements Runnable {

    public final int mode;
    public final MainThreadCallback holder;

    public PreviewStateRunnable(MainThreadCallback holder, int mode) {
        this.mode = mode;
        this.holder = holder;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        MainThreadCallback holder = this.holder;
        switch (mode) {
            case 0:
                // The callback's task must be a ThumbnailLoaderThread; any other task makes this
                // cast throw.
                ThumbnailLoaderThread loader = (ThumbnailLoaderThread) holder.task;
                loader.thumbnail.setVisibility(View.GONE);
                loader.progress.setVisibility(View.GONE);
                loader.placeholder.setVisibility(View.VISIBLE);
                return;
            default:
                ThumbnailLoaderThread loader2 = (ThumbnailLoaderThread) holder.task;
                loader2.progress.setVisibility(View.VISIBLE);
                loader2.progress.setProgress(0.0f);
                loader2.placeholder.setVisibility(View.GONE);
        }
    }
}
