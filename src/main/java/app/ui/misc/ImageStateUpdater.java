/*
 * Updates one image cell from its load callback: code 0 marks a failed load and any other code
 * marks a load starting. Both branches first check that the ImageView's tag is still an
 * ImageLoadThread whose data is the same object as the host's, so a view rebound to another item
 * is left untouched.
 */
package app.ui.misc;

import android.view.View;

import com.obvetro.memoir.R;
import com.obvetro.widget.CircleProgress;

public final class ImageStateUpdater implements Runnable {
    public final int action;
    public final ArticleImportCallback callback;

    public ImageStateUpdater(ArticleImportCallback articleImportCallback, int i) {
        this.action = i;
        this.callback = articleImportCallback;
    }

    @Override
    public final void run() {
        ImageLoadThread imageLoadThread;
        ImageLoadThread imageLoadThread2;
        switch (this.action) {
            // On failure, the progress view is hidden if it exists, and the broken-image drawable
            // is shown in place of the picture.
            case 0:
                imageLoadThread2 = this.callback.host;
                Object tag = imageLoadThread2.imageView.getTag();
                if (tag instanceof ImageLoadThread) {
                    imageLoadThread = (ImageLoadThread) tag;
                    if (imageLoadThread != null && imageLoadThread.data == imageLoadThread2.data) {
                        View view = imageLoadThread2.progress;
                        if (view != null) {
                            view.setVisibility(8);
                        }
                        imageLoadThread2.imageView.setImageResource(R.drawable.articleedit_broken);
                        imageLoadThread2.imageView.setVisibility(0);
                        return;
                    }
                    return;
                }
                return;
            // When a load starts, the progress ring is shown and reset to 0, and the ImageView is
            // hidden.
            default:
                ArticleImportCallback articleImportCallback = this.callback;
                imageLoadThread2 = articleImportCallback.host;
                Object tag2 = imageLoadThread2.imageView.getTag();
                if (tag2 instanceof ImageLoadThread) {
                    imageLoadThread = (ImageLoadThread) tag2;
                    if (imageLoadThread != null && imageLoadThread.data == imageLoadThread2.data) {
                        CircleProgress circleProgress = imageLoadThread2.progress;
                        if (circleProgress != null) {
                            circleProgress.setVisibility(0);
                            imageLoadThread2.progress.setProgress(0.0f);
                        }
                        imageLoadThread2.imageView.setVisibility(8);
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
