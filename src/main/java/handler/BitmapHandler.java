/*
 * Turns load requests into pool tasks on the loader's looper thread, one task per key.
 * pendingTasks, under loader.lock, both removes duplicates and is what RejectedTaskHandler trims.
 */
package handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.common.BitmapLoader;
import app.common.ImageTask;
import app.load.LoadRequest;

/**
 * BitmapLoader's queue thread. Message 1 carries a LoadRequest: a request already loading only
 * gets the newer callback, any other becomes an ImageTask run on the loader's pool.
 */
public final class BitmapHandler extends Handler {
    public final BitmapLoader loader;

    public BitmapHandler(BitmapLoader loader, Looper looper) {
        super(looper);
        this.loader = loader;
    }

    @Override
    public void handleMessage(Message msg) {
        // Other message codes are ignored.
        if (msg.what != 1) {
            return;
        }
        LoadRequest request = (LoadRequest) msg.obj;
        String key = request.key();
        synchronized (loader.lock) {
            ImageTask pending = loader.pendingTasks.get(key);
            if (pending != null) {
                // Only the latest caller for a key is called back; the earlier callback is
                // replaced.
                pending.callback = request.callback;
                return;
            }
            ImageTask task = new ImageTask(key, request.isVideo, request.path, request.origWidth, request.origHeight,
                    request.reqWidth, request.reqHeight, request.callback, request.extras);
            loader.pendingTasks.put(key, task);
            // The future is kept so RejectedTaskHandler can find and cancel it while it is queued.
            task.future = loader.executor.submit(new android.support.v4.media.h_2(loader, task, key, 8));
        }
    }
}
