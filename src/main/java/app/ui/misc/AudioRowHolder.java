/*
 * Prepares one audio row on its own thread. The constructor resets the row's views, so it belongs
 * on the main thread and has to run before start. run then looks up the stored copy in the
 * database and does one of three things: it reports the duration, queues a download of the URL, or
 * reports that nothing can play. Results reach the views only through runOnMainThread.
 */
package app.ui.misc;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.common.DownloadManager;
import app.common.DownloadTask;
import app.model.MediaItem;
import app.writing.WritingDao;

import com.obvetro.memoir.R;
import com.obvetro.widget.CircleProgress;

import java.io.File;

/**
 * Loads one audio row of the article preview: the stored local file when it has a duration,
 * otherwise the URL is downloaded (MainThreadCallback type 1). While loading, the progress ring
 * stands in for the play button; the total time shows once the duration is known.
 */
public final class AudioRowHolder extends Thread {
    public final ArticlePreviewAdapter adapter;
    public final MediaItem item;
    public final ImageView playIcon;
    public final TextView timeText;
    public final CircleProgress progressRing;

    public AudioRowHolder(ArticlePreviewAdapter adapter, RelativeLayout container, TextView timeText,
            CircleProgress progressRing, MediaItem item) {
        this.adapter = adapter;
        this.item = item;
        this.timeText = timeText;
        this.progressRing = progressRing;
        this.playIcon = container.findViewById(R.id.iv_play_button);
        // The time view's tag tells later callbacks whether the row still shows this item.
        timeText.setTag(this);
        timeText.setVisibility(View.INVISIBLE);
        playIcon.setVisibility(View.INVISIBLE);
        progressRing.setVisibility(View.VISIBLE);
        progressRing.setProgress(0.0f);
    }

    @Override
    public final void run() {
        MediaItem item = this.item;
        WritingDao dao = new WritingDao(adapter.context);
        dao.openDatabase();
        MediaItem stored = dao.findContentByServerId(item.id, adapter.articleId);
        // The database is closed before any slow work, so it is not held open during a download.
        dao.close();
        String localPath = "";
        if (stored != null) {
            localPath = stored.path;
            // Copying the stored local id links the item to its database row even when the stored
            // file has no usable duration.
            item.localId = stored.localId;
        }
        // An empty path skips the parse. A duration of 0 or less falls through to the URL whether
        // or not a path was stored.
        long duration = TextUtils.isEmpty(localPath) ? 0L : UiUtils.parseDuration(localPath);
        if (duration > 0L) {
            item.path = localPath;
            runOnMainThread(new TimeUpdateRunnable(this, duration, 0));
        } else if (!TextUtils.isEmpty(item.url)) {
            // Items with a stored row download into ".article"; items with no row go to "tmp".
            String folderName = stored != null ? ".article" : "tmp";
            File file = new File(UiUtils.getStorageDir(folderName), UiUtils.toFileName(item.url) + ".mp3");
            DownloadManager downloadManager = DownloadManager.getInstance();
            // The download runs on the manager's own executor, and its MainThreadCallback of type
            // 1 reports back to this row; the final 2 is passed as given.
            DownloadTask downloadTask = new DownloadTask(downloadManager, item.url, file.getAbsolutePath(), new MainThreadCallback(this, 1), 2);
            downloadManager.executor.execute(downloadTask);
        } else {
            // Nothing to play: the ring goes and "--:--" shows.
            runOnMainThread(new ProgressResetRunnable(new MainThreadCallback(this, 1), 1));
        }
    }

    /**
     * Runs the work at once when already on the main thread, otherwise posts it there. A post that
     * throws is swallowed, so that update is simply lost.
     */
    public static void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            try {
                new Handler(Looper.getMainLooper()).post(runnable);
            } catch (Exception e) {
            }
        }
    }
}
