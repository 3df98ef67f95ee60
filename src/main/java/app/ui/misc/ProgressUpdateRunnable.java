/*
 * Pushes a download or upload progress value to a CircleProgress on the main thread, with kind
 * choosing the target type. Kinds 0 and 1 first check that the view's tag still refers to the same
 * item as the loader, so a recycled view never shows another item's progress. They then convert
 * done and total to a percent. Kinds 2 and above cast the callback's task to a fixed type and
 * update its progress view only when done is above zero.
 */
package app.ui.misc;

import app.common.DownloadCallback;
import com.obvetro.widget.CircleProgress;

public final class ProgressUpdateRunnable implements Runnable {
    public final int kind;
    public final DownloadCallback target;
    public final long done;
    public final long total;



    public ProgressUpdateRunnable(DownloadCallback target, long done, long total, int kind) {
        this.kind = kind;
        this.target = target;
        this.done = done;
        this.total = total;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: {
                {
                    // Kind 0 requires a MainThreadCallback whose task is an AudioLoadThread; any
                    // other pairing throws ClassCastException.
                    MainThreadCallback base = (MainThreadCallback) target;
                    AudioLoadThread loadThread = (AudioLoadThread) base.task;

                    // Skip if the view is now bound to another item
                    Object tag = loadThread.label.getTag();
                    // A tag that is not an AudioLoadThread means the view was rebound. Infos are
                    // compared by identity, not equals.
                    if (tag instanceof AudioLoadThread) {
                        AudioLoadThread currentTag = (AudioLoadThread) tag;
                        if (currentTag.info != loadThread.info) {
                            return;
                        }
                    } else {
                        return;
                    }

                    CircleProgress p = loadThread.progress;
                    if (p != null && total > 0) {
                        // Percent is done/total. For example, 30 of 120 gives 25. A total of 0
                        // is skipped.
                        int percent = (int) (100 * done / total);
                        // The multiplication happens in long, so byte counts beyond the int range
                        // do not overflow before the division; only the final percent is narrowed
                        // to int.
                        p.setProgress(percent);
                    }
                    return;
                }
            }


            case 1: {
                {
                    ArticleImportCallback callback = (ArticleImportCallback) target;
                    ImageLoadThread host = callback.host;

                    // Skip if the view is now bound to another item
                    Object tag = host.imageView.getTag();
                    if (tag instanceof ImageLoadThread) {
                        ImageLoadThread currentTag = (ImageLoadThread) tag;
                        // Same identity check as kind 0, here on the image data.
                        if (currentTag.data != host.data) {
                            return;
                        }
                    } else {
                        return;
                    }

                    CircleProgress p = host.progress;
                    if (p != null && total > 0) {
                        // Same formula as kind 0. Zero total is skipped.
                        int percent = (int) (100 * done / total);
                        p.setProgress(percent);
                    }
                    return;
                }
            }


            case 2: {
                {
                    ArticleUploadCallback host = (ArticleUploadCallback) target;
                    CircleProgress dialog = host.task.progress;
                    // Nothing is set until done is positive, which also keeps the division below
                    // from dividing by zero.
                    if (dialog != null && done > 0) {
                        long percent = (100 * total / done);
                        dialog.setProgress((int) percent);
                    }
                    return;
                }
            }


            case 3: {
                {
                    // Kinds 3 and above each cast base.task to a different holder or loader type,
                    // so kind must match the task the callback was built with.
                    MainThreadCallback base = (MainThreadCallback) target;
                    if (done > 0) {
                        int percent = (int) (100 * total / done);
                        ((AudioRowHolder) base.task).progressRing.setProgress(percent);
                    }
                    return;
                }
            }

            case 4: {

                {
                    MainThreadCallback base = (MainThreadCallback) target;
                    if (done > 0) {
                        int percent = (int) (100 * total / done);
                        ((ThumbnailLoader) base.task).progress.setProgress(percent);
                    }
                    return;

                }
            }


            default: {

                {
                    MainThreadCallback base = (MainThreadCallback) target;
                    if (done > 0) {
                        int percent = (int) (100 * total / done);
                        ((ThumbnailLoaderThread) base.task).progress.setProgress(percent);
                    }
                    return;

                }

            }

        }

    }
}
