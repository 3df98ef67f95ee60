/*
 * Receives download events for an ArticleUploadTask and moves the UI work onto the main thread.
 * Each callback builds a runnable and runs it directly when already on the main looper; otherwise
 * it posts the runnable to a new main-looper Handler and discards any exception from posting.
 * onFailure also writes the given path into the task's item and into the writing database before
 * showing the decoded bitmap.
 */
package app.ui.misc;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import app.common.DownloadCallback;
import app.writing.WritingDao;
import com.obvetro.memoir.ui.ArticleEditActivity;

public final class ArticleUploadCallback implements DownloadCallback {
    public final ArticleUploadTask task;

    public ArticleUploadCallback(ArticleUploadTask articleUploadTask) {
        this.task = articleUploadTask;
    }

    @Override
    public final void onSuccess(String str, String str2) {
        // Variant 0 of ImageCellRunnable; onStart uses variant 1.
        Runnable runnable = new ImageCellRunnable(this, 0);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
            return;
        }
        Handler handler = new Handler(Looper.getMainLooper());
        try {
            handler.post(runnable);
        } catch (Exception ignored) {
        }
    }

    @Override
    public final void onProgress(long j, long j2) {
        // The two values are passed to the runnable in the reverse order from how they arrive.
        Runnable runnable = new ProgressUpdateRunnable(this, j2, j, 2);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
            return;
        }
        Handler handler = new Handler(Looper.getMainLooper());
        try {
            handler.post(runnable);
        } catch (Exception ignored) {
        }
    }

    @Override
    public final void onFailure(String str, String str2) {
        // Runs on the calling thread: the database write and the bitmap decode both happen before
        // anything is handed to the main thread.
        ArticleUploadTask articleUploadTask = this.task;
        articleUploadTask.item.path = str;
        ArticleEditActivity articleEditActivity = articleUploadTask.activity;
        WritingDao writingDao = new WritingDao(articleEditActivity);
        writingDao.openDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("path", articleUploadTask.item.path);
        // Stores the new path under the item's localId for the activity's current user.
        writingDao.updateContent(articleUploadTask.item.localId, contentValues, articleEditActivity.userId);
        writingDao.close();
        writingDao.close();
        Bitmap bitmap = ViewUtils.decodeBitmap(str);
        ImageLoadRunnable2 imageLoadRunnable2 = new ImageLoadRunnable2(this, bitmap);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            imageLoadRunnable2.run();
            return;
        }
        Handler handler = new Handler(Looper.getMainLooper());
        try {
            handler.post(imageLoadRunnable2);
        } catch (Exception ignored) {
        }
    }

    @Override
    public final void onStart() {
        ImageCellRunnable imageCellRunnable = new ImageCellRunnable(this, 1);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            imageCellRunnable.run();
            return;
        }
        Handler handler = new Handler(Looper.getMainLooper());
        try {
            handler.post(imageCellRunnable);
        } catch (Exception ignored) {
        }
    }
}
