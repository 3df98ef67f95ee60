/*
 * Relays download callbacks from a worker Thread to the UI, with the behaviour chosen by a type
 * code fixed at construction. Each callback method switches on type: 0 treats the task as an
 * AudioLoadThread, 1 as an AudioRowHolder, 2 as a ThumbnailLoader, and any other value as a
 * ThumbnailLoaderThread. onFailure receives a file path, records it on the task's item and in the
 * database through WritingDao, and then works out a duration or a bitmap on the calling thread. UI
 * work is wrapped in runnables and handed to runOnMainThread.
 */
package app.ui.misc;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.media.i_2;

import androidx.appcompat.app.n0_2;

import com.branenor.filter.utils.NativeUtil;

import app.common.DownloadCallback;
import app.common.DateFormats;
import app.ui.misc.UiUtils;
import app.writing.WritingDao;

public final class MainThreadCallback implements DownloadCallback {
    /**
     * Selects the branch in every callback, and values above 2 take the default branch. It must
     * match the concrete class of task, or the casts in onFailure throw ClassCastException.
     */
    public final int type;
    /**
     * Held as a plain Thread and cast according to type in onFailure.
     */
    public final Thread task;

    public MainThreadCallback(Thread task, int type) {
        this.type = type;
        this.task = task;
    }

    // Runs directly when already on the main thread, otherwise posts to it
    private static void runOnMainThread(Runnable runnable) {
        // On the main thread the runnable runs synchronously, before this method returns. From any
        // other thread it is only queued, and a Handler bound to the main looper is created on
        // each call.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            Handler handler = new Handler(Looper.getMainLooper());
            try {
                handler.post(runnable);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public final void onStart() {
        // Each type pairs with its own runnable class; onSuccess uses the same classes with a
        // different mode number.
        switch (type) {
            case 0:
                runOnMainThread(new ProgressRunnable(this, 2));
                break;
            case 1:
                runOnMainThread(new ProgressResetRunnable(this, 0));
                break;
            case 2:
                runOnMainThread(new VisibilityRunnable(this, 1));
                break;
            default:
                runOnMainThread(new PreviewStateRunnable(this, 1));
                break;
        }
    }

    @Override
    public final void onFailure(final String path, String extra) {
        switch (type) {
            case 0: {
                AudioLoadThread loadThread = (AudioLoadThread)task;
                // The path is stored on the item first, so the ContentValues below read the
                // updated value.
                loadThread.info.path = path;
                WritingDao dao = new WritingDao(loadThread.activity);
                // Persists the new path for the row identified by the item's localId and the
                // task's sourceId, opening and closing the DAO around that single update.
                dao.openDatabase();
                ContentValues values = new ContentValues();
                values.put("path", loadThread.info.path);
                dao.updateContent(loadThread.info.localId, values, loadThread.sourceId);
                dao.close();

                try {
                    NativeUtil util = new NativeUtil();
                    // The native handle from createCover is passed to init, getDuration and
                    // cleanup in that order. Any exception lands in the catch, which posts mode 1
                    // of ProgressRunnable instead of the duration text.
                    long cover = util.createCover();
                    util.init(cover, path);
                    long duration = util.getDuration(cover);
                    util.cleanup(cover);
                    // duration is in microseconds
                    final String durationText = DateFormats.formatMinutes((int) (duration / 1000000L));
                    runOnMainThread(new i_2( this, 13, durationText));
                } catch (Exception e) {
                    e.printStackTrace();
                    runOnMainThread(new ProgressRunnable(this, 1));
                }
                break;
            }
            case 1: {
                final AudioRowHolder audioTask = (AudioRowHolder)task;
                audioTask.item.path = path;
                ArticlePreviewAdapter articleAdapter = audioTask.adapter;
                WritingDao dao = new WritingDao(articleAdapter.context);
                dao.openDatabase();
                ContentValues values = new ContentValues();
                values.put("path", audioTask.item.path);
                dao.updateContent(audioTask.item.localId, values, articleAdapter.articleId);
                dao.close();
                // A positive parsed duration goes to TimeUpdateRunnable; zero or a negative value
                // instead posts the raw path.
                long duration = UiUtils.parseDuration(path);
                if (duration > 0L) {
                    runOnMainThread(new TimeUpdateRunnable(this, duration, 1));
                } else {
                    runOnMainThread(new n0_2(this, 8, path));
                }
                break;
            }
            case 2: {
                ThumbnailLoader imageTask = (ThumbnailLoader)task;
                imageTask.item.path = path;
                ArticlePreviewAdapter articleAdapter = imageTask.request;
                WritingDao dao = new WritingDao(articleAdapter.context);
                dao.openDatabase();
                ContentValues values = new ContentValues();
                values.put("path", imageTask.item.path);
                dao.updateContent(imageTask.item.localId, values, articleAdapter.articleId);
                dao.close();
                // The target width is the screen width less dpToPx(32.0F), and decoding happens on
                // the calling thread before anything is posted.
                Bitmap bitmap = UiUtils.decodeScaledBitmap(path, UiUtils.getScreenWidth() - UiUtils.dpToPx(32.0F));
                runOnMainThread(new i_2(this, 18, bitmap));
                break;
            }
            default: {
                ThumbnailLoaderThread ringHolder = (ThumbnailLoaderThread) task;
                ringHolder.article.path = path;
                ArticlePreviewAdapter articleAdapter = ringHolder.loader;
                WritingDao dao = new WritingDao(articleAdapter.context);
                dao.openDatabase();
                ContentValues values = new ContentValues();
                values.put("path", ringHolder.article.path);
                dao.updateContent(ringHolder.article.localId, values, articleAdapter.articleId);
                dao.close();
                // Unlike type 2, this branch decodes the bitmap without a target width.
                Bitmap bitmap = UiUtils.decodeBitmap(path);
                runOnMainThread(new i_2(this, 20, bitmap));
                break;
            }
        }
    }

    @Override
    public final void onProgress(long now, long max) {
        // Type 0 passes now before max, while every other type passes max first, so the argument
        // order must stay matched to each mode number.
        switch (type) {
            case 0:
                runOnMainThread(new ProgressUpdateRunnable(this, now,max, 0));
                break;
            case 1:
                runOnMainThread(new ProgressUpdateRunnable(this, max, now, 3));
                break;
            case 2:
                runOnMainThread(new ProgressUpdateRunnable(this, max, now, 4));
                break;
            default:
                runOnMainThread(new ProgressUpdateRunnable(this, max, now, 5));
                break;
        }
    }

    @Override
    public final void onSuccess(String message, String detail) {
        switch (type) {
            case 0:
                runOnMainThread(new ProgressRunnable(this, 0));
                break;
            case 1:
                runOnMainThread(new ProgressResetRunnable(this, 1));
                break;
            case 2:
                runOnMainThread(new VisibilityRunnable(this, 0));
                break;
            default:
                runOnMainThread(new PreviewStateRunnable(this, 0));
                break;
        }
    }
}
