/*
 * Background thread that fills one article preview item's thumbnail for ArticlePreviewAdapter.
 * Construction resets the views on the main thread. run() then looks up a locally stored copy of
 * the media by server id and article id and decodes it if present; otherwise it downloads by URL
 * through DownloadManager with a MainThreadCallback. View changes go to the main thread, run
 * inline when already there and otherwise posted through a Handler on the main looper.
 */
package app.ui.misc;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.common.DownloadManager;
import app.common.DownloadTask;
import app.model.MediaItem;
import app.writing.WritingDao;

import com.obvetro.widget.CircleProgress;
import com.obvetro.widget.RLRoundCorner;

import java.io.File;

public final class ThumbnailLoaderThread extends Thread {

    public static final int STATE_IDLE;
    public final ArticlePreviewAdapter loader;
    public final MediaItem article;
    public final RelativeLayout container;
    public final ImageView thumbnail;
    public final CircleProgress progress;
    public final View placeholder;

    static {
        STATE_IDLE = 0;
    }

    public ThumbnailLoaderThread(
        View view, ImageView imageView, RLRoundCorner rLRoundCorner, MediaItem mediaItem, ArticlePreviewAdapter articlePreviewHolder, CircleProgress circleProgress) {
        this.loader = articlePreviewHolder;
        this.article = mediaItem;
        this.container = rLRoundCorner;
        this.thumbnail = imageView;
        this.progress = circleProgress;
        this.placeholder = view;
        // The image view's tag ties that view to this loader instance.
        imageView.setTag(this);
        ProgressResetTask dialogCallback = new ProgressResetTask(rLRoundCorner, imageView, circleProgress, view);
        // Runs inline when constructed on the main thread; otherwise it is posted, and a failed
        // post is swallowed so the constructor does not throw from here.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            dialogCallback.run();
        } else {
            Handler handler = new Handler(Looper.getMainLooper());
            try {
                handler.post(dialogCallback);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public final void run() {
        MediaItem mediaItem = this.article;
        String url = mediaItem.url;
        ArticlePreviewAdapter articlePreviewHolder = this.loader;
        WritingDao dao = new WritingDao(articlePreviewHolder.activity);
        dao.openDatabase();
        // The lookup runs on the calling thread, which is off the main thread once the loader is
        // started; the DAO is opened and closed around this single query.
        MediaItem stored = dao.findContentByServerId(mediaItem.id, articlePreviewHolder.articleId);
        dao.close();
        String localPath;
        if (stored != null) {
            localPath = stored.path;
            // Copying localId links the preview item to its stored record even when the stored
            // path is empty and the download branch runs.
            mediaItem.localId = stored.localId;
        } else {
            localPath = "";
        }
        if (!TextUtils.isEmpty(localPath)) {
            // Decoding happens on this thread, and only the finished bitmap is handed to the main
            // thread.
            Bitmap bitmap = UiUtils.decodeBitmap(localPath);
            if (bitmap != null) {
                // The path is adopted only after a successful decode, so a stored path that cannot
                // be decoded is never copied into the item.
                mediaItem.path = localPath;
                android.support.v4.media.i_2 showBitmap = new android.support.v4.media.i_2(this, 19, bitmap);
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    showBitmap.run();
                } else {
                    Handler handler = new Handler(Looper.getMainLooper());
                    try {
                        handler.post(showBitmap);
                    } catch (Exception e) {
                    }
                }
            } else {
                // A stored path that fails to decode ends in TagVisibilityTask mode 0, with no
                // download attempted.
                TagVisibilityTask tagVisibilityTask = new TagVisibilityTask(this, 0);
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    tagVisibilityTask.run();
                } else {
                    Handler handler = new Handler(Looper.getMainLooper());
                    try {
                        handler.post(tagVisibilityTask);
                    } catch (Exception e) {
                    }
                }
            }
        } else if (!TextUtils.isEmpty(url)) {
            String folderName;
            // An existing record without a path keeps its file under ".article", and an item with
            // no record goes under "tmp".
            if (stored != null) {
                folderName = ".article";
            } else {
                folderName = "tmp";
            }
            // The selected article's file name comes from StringUtils.appendAndBuild on an empty
            // builder, and others from UiUtils.toFileName of the URL, both ending in ".mp4".
            File file = ArticlePreviewAdapter.isSelectedArticle(articlePreviewHolder)
                    ? new File(UiUtils.getStorageDir(folderName), StringUtils.appendAndBuild(new StringBuilder(), ".mp4"))
                    : new File(UiUtils.getStorageDir(folderName), UiUtils.toFileName(url) + ".mp4");
            DownloadManager downloadManager = DownloadManager.getInstance();
            String absolutePath = file.getAbsolutePath();
            MainThreadCallback callback = new MainThreadCallback(this, 3);
            DownloadTask downloadTask = new DownloadTask(downloadManager, url, absolutePath, callback, 2);
            // The download runs on DownloadManager's executor, so run() returns before the file
            // arrives; MainThreadCallback mode 3 receives the outcome.
            downloadManager.executor.execute(downloadTask);
        } else {
            // With neither a local path nor a URL, the item ends in TagVisibilityTask mode 1.
            TagVisibilityTask tagVisibilityTask = new TagVisibilityTask(this, 1);
            if (Looper.myLooper() == Looper.getMainLooper()) {
                tagVisibilityTask.run();
            } else {
                Handler handler = new Handler(Looper.getMainLooper());
                try {
                    handler.post(tagVisibilityTask);
                } catch (Exception e) {
                }
            }
        }
    }
}
