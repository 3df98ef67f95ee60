/*
 * Worker thread that prepares one media item for the article editor. It shows a local image if one
 * can be decoded, and otherwise downloads the item's remote file. The constructor tags the
 * thumbnail view with the task and schedules the initial view setup. run() does the decoding and
 * file work on the worker thread and sends every view change to the main thread, running it
 * directly when already there and posting it otherwise.
 */
package app.ui.misc;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import app.common.DownloadManager;
import app.model.MediaItem;
import com.obvetro.memoir.ui.ArticleEditActivity;
import com.obvetro.widget.CircleProgress;

import java.io.File;

public final class ArticleUploadTask extends Thread {
    public static final int STATE_IDLE;
    public final ArticleEditActivity activity;
    public final MediaItem item;
    public final ImageView thumbView;
    public final ImageView coverView;
    public final CircleProgress progress;

    static {
        STATE_IDLE = 0;
    }

    public ArticleUploadTask(ArticleEditActivity articleEditActivity, ImageView imageView, ImageView imageView2, MediaItem mediaItem, CircleProgress circleProgress) {
        super();
        this.activity = articleEditActivity;
        this.item = mediaItem;
        this.thumbView = imageView;
        this.coverView = imageView2;
        this.progress = circleProgress;
        // The view keeps a reference to this task, so code holding only the view can reach it.
        imageView.setTag(this);
        androidx.emoji2.text.n_2 setupRunnable = new androidx.emoji2.text.n_2(circleProgress, imageView, imageView2, 2);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            setupRunnable.run();
            return;
        }
        Handler handler = new Handler(Looper.getMainLooper());
        try {
            handler.post(setupRunnable);
        } catch (Exception ignored) {
        }
    }

    @Override
    public final void run() {
        // The path is checked first; the url is used only when the path is empty or its image
        // fails to decode.
        String str2 = this.item.path;
        String str3 = this.item.url;
        // With neither a path nor a url there is nothing to load, so only the empty-state runnable
        // is sent.
        if (TextUtils.isEmpty(str2) && TextUtils.isEmpty(str3)) {
            androidx.activity.b_2 emptyRunnable = new androidx.activity.b_2(6, this);
            if (Looper.myLooper() == Looper.getMainLooper()) {
                emptyRunnable.run();
                return;
            }
            Handler handler = new Handler(Looper.getMainLooper());
            try {
                handler.post(emptyRunnable);
            } catch (Exception ignored) {
            }
            return;
        }
        if (!TextUtils.isEmpty(str2)) {
            Bitmap bitmap = ViewUtils.decodeBitmap(str2);
            if (bitmap != null) {
                Runnable runnable4 = new android.support.v4.media.i_2(this, 15, bitmap);
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    runnable4.run();
                } else {
                    Handler handler3 = new Handler(Looper.getMainLooper());
                    try {
                        handler3.post(runnable4);
                    } catch (Exception ignored) {
                    }
                }
                // a loaded local image ends the task without downloading
                return;
            } else {
                // A failed decode is reported but does not end run(), so the url download below
                // can still start.
                ImageLoadFailRunnable imageLoadFailRunnable = new ImageLoadFailRunnable(this);
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    imageLoadFailRunnable.run();
                } else {
                    Handler handler4 = new Handler(Looper.getMainLooper());
                    try {
                        handler4.post(imageLoadFailRunnable);
                    } catch (Exception ignored) {
                    }
                }
            }
        }
        if (!TextUtils.isEmpty(str3)) {
            // The target is a uniquely named .mp4 file under the .article storage directory;
            // progress and completion arrive through ArticleUploadCallback.
            File file = new File(ViewUtils.getStorageDir(".article"), StringUtils.buildUniqueName(new StringBuilder(), ".mp4"));
            DownloadManager.getInstance().download(str3, file.getAbsolutePath(), new ArticleUploadCallback(this));
        }
    }
}
