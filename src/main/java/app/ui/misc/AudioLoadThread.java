/*
 * Finds the duration of one audio item for an article edit screen on a worker thread, and hands
 * each result to a task that runs on the main thread. The constructor links the label view to this
 * thread and looks up an optional circular progress view. It also schedules a first UI task. It
 * does not start the thread, so the caller must call start(). run() tries the local path first,
 * probing it with NativeUtil and posting the formatted duration. It downloads the URL into the
 * cache only when there is no path, or when the probe throws or returns zero. If neither a path
 * nor a URL is set, it posts a reset task instead.
 */
package app.ui.misc;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.common.DownloadManager;
import app.common.DateFormats;
import app.model.MediaItem;

import com.branenor.filter.utils.NativeUtil;
import com.obvetro.memoir.R;
import com.obvetro.memoir.ui.ArticleEditActivity;
import com.obvetro.widget.CircleProgress;

import java.io.File;

public final class AudioLoadThread extends Thread {
    public final ArticleEditActivity activity;
    public final MediaItem info;
    public final TextView label;
    /**
     * Not final and may stay null: it is set only when the label's parent and grandparent are both
     * RelativeLayouts, so any code that uses it has to check for null.
     */
    public CircleProgress progress;
    public final long sourceId;

    public AudioLoadThread(ArticleEditActivity editActivity, TextView textView, MediaItem mediaItem, long sourceId) {
        activity = editActivity;
        label = textView;
        info = mediaItem;
        this.sourceId = sourceId;
        View parent = (View) textView.getParent();
        if (parent instanceof RelativeLayout) {
            // The search starts at the grandparent, so it can find a view that sits beside the
            // label's own parent layout.
            View grandParent = (View) parent.getParent();
            if (grandParent instanceof RelativeLayout) {
                progress = (CircleProgress) grandParent.findViewById(R.id.circle_progress);
            }
        }
        // Tagging the label with this thread lets code that holds only the view reach the thread
        // that drives it.
        textView.setTag(this);
        androidx.appcompat.app.n0_2 showTask = new androidx.appcompat.app.n0_2(this, 2, textView);
        // The task runs inline when the constructor is already on the main thread; otherwise it is
        // posted to the main looper, and any exception from post is ignored.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showTask.run();
            return;
        }
        Handler handler = new Handler(Looper.getMainLooper());
        try {
            handler.post(showTask);
        } catch (Exception ignored) {
        }
    }

    @Override
    public final void run() {
        String path = info.path;
        String url = info.url;
        boolean hasPath = !TextUtils.isEmpty(path);
        boolean hasUrl = !TextUtils.isEmpty(url);
        // With no path and no URL there is nothing to measure or fetch.
        if (!hasPath && !hasUrl) {
            DurationResetTask resetTask = new DurationResetTask(this, 0);
            if (Looper.myLooper() == Looper.getMainLooper()) {
                resetTask.run();
                return;
            }
            Handler handler = new Handler(Looper.getMainLooper());
            try {
                handler.post(resetTask);
            } catch (Exception ignored) {
            }
        } else if (hasPath) {
            boolean hasDuration = false;
            try {
                NativeUtil fFmpegUtil = new NativeUtil();
                // createCover returns a native handle, and init, getDuration and cleanup all run
                // on that same handle in this order.
                long createCover = fFmpegUtil.createCover();
                fFmpegUtil.init(createCover, path);
                long duration = fFmpegUtil.getDuration(createCover);
                fFmpegUtil.cleanup(createCover);
                // The duration is divided by 1,000,000 using long division and then cast to int,
                // so 185,000,000 becomes 185 before formatting.
                String durationText = DateFormats.formatMinutes((int) (duration / 1000000));
                // Only a positive duration counts as success; a zero duration still posts its text
                // but lets run() go on to the URL download.
                hasDuration = duration > 0;
                Runnable durationTask = new android.support.v4.media.i_2(this, 12, durationText);
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    durationTask.run();
                } else {
                    Handler handler2 = new Handler(Looper.getMainLooper());
                    try {
                        handler2.post(durationTask);
                    } catch (Exception ignored) {
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception from the probe posts a mode-1 reset task; hasDuration stays false,
                // so a URL, if present, is still tried.
                DurationResetTask failTask = new DurationResetTask(this, 1);
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    failTask.run();
                } else {
                    Handler handler3 = new Handler(Looper.getMainLooper());
                    try {
                        handler3.post(failTask);
                    } catch (Exception ignored) {
                    }
                }
            }
            if (hasDuration) {
                return;
            }
        }
        if (hasUrl) {
            // The file goes in the ".voice" cache folder with an ".mp3" ending, and the callback
            // is bound to this thread.
            File file = new File(ViewUtils.getCacheDir(".voice"), StringUtils.buildFileName(new StringBuilder(), ".mp3"));
            DownloadManager.getInstance().download(url, file.getAbsolutePath(), new MainThreadCallback(this, 0));
        }
    }
}
