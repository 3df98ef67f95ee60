/*
 * Forwards download events for an article image to the main thread. Each callback wraps its UI
 * work in a Runnable. It runs the Runnable directly when already on the main looper and otherwise
 * posts it through a Handler on the main looper. Any exception from posting is swallowed, and that
 * update is then dropped. onFailure also saves the reported path into the host's record and
 * decodes a thumbnail before it switches threads.
 */
package app.ui.misc;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import app.common.DownloadCallback;
import app.writing.WritingDao;

import java.util.ArrayList;

/** Download callback wrapper that keeps article image import progress on the UI thread. */
public final class ArticleImportCallback implements DownloadCallback {

    /**
     * Supplies the data record, activity and user id that onFailure writes and reads.
     */
    public final ImageLoadThread host;

    public ArticleImportCallback(ImageLoadThread host) {
        this.host = host;
    }

    @Override
public void onSuccess(final String path, final String info) {
        Runnable task = new ImageStateUpdater(this, 0);
        // Comparing loopers keeps work already on the main thread synchronous, and a Handler is
        // only built when the caller is on another thread.
        if(Looper.myLooper() == Looper.getMainLooper()){
            task.run();
        }else{
            Handler handler;
            handler = new Handler(Looper.getMainLooper());
            try {
                handler.post(task);
            } catch (Exception ex){}
        }
    }

    @Override
public void onProgress(final long current, final long total) {
        // The current and total byte counts are handed unchanged to the Runnable, which applies
        // them on the main thread.
        Runnable task = new ProgressUpdateRunnable(this, current, total, 1);
        if(Looper.myLooper() == Looper.getMainLooper()){
            task.run();
        }else{
            Handler handler;
            handler = new Handler(Looper.getMainLooper());
            try {
                handler.post(task);
            } catch (Exception ex){}
        }
    }

    @Override
public void onFailure(final String path, final String info) {
        // The path is kept on the in-memory record and written to the database row for that
        // record's local id and the activity's user, so both hold the same path before the
        // thumbnail is shown.
        this.host.data.path = path;
        WritingDao dao = new WritingDao(this.host.activity);
        dao.openDatabase();
        ContentValues c = new ContentValues();
        c.put("path", this.host.data.path);
        dao.updateContent(this.host.data.localId, c,
                this.host.activity.userId);
        dao.close();
        ArrayList list = new ArrayList();
        // Decoding happens on the calling thread and is bounded to 80 dp in each dimension, so
        // only the finished Bitmap is passed to the main thread.
        final Bitmap b = ViewUtils
                .decodeBitmap(path, ViewUtils.dpToPx(80.0F),
                        ViewUtils.dpToPx(80.0F), list);
        Runnable task = new ImageLoadRunnable(this, b);
        if(Looper.myLooper() == Looper.getMainLooper()){
            task.run();
        }else{
            Handler handler;
            handler = new Handler(Looper.getMainLooper());
            try {
                handler.post(task);
            } catch (Exception ex){}
        }
    }

    @Override
public void onStart() {
        Runnable task = new ImageStateUpdater(this, 1);
        if(Looper.myLooper() == Looper.getMainLooper()){
            task.run();
        }else{
            Handler handler;
            handler = new Handler(Looper.getMainLooper());
            try {
                handler.post(task);
            } catch (Exception ex){}
        }
    }
}
