package app.common;

import app.task.DownloadJob;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class DownloadManager {
    public static DownloadManager instance;
    public final HashMap tasks;
    public final ExecutorService executor;
    public long timestamp;

    public DownloadManager() {
        tasks = new HashMap<>();
        // At most three downloads run at once; further jobs wait in the pool's queue.
        executor = Executors.newFixedThreadPool(3);
    }

    /**
     * A callback that only wants the result: success with the saved path, or failure with the
     * reason. Progress and start are ignored.
     */
    public abstract static class OnDownloadResultListener implements DownloadCallback {
        public abstract void onDownloadSuccess(String downloadUrl, String savePath);

        public abstract void onDownloadFailure(String downloadUrl, String savePath, String msg);

        // DownloadTask and DownloadJob report the saved file through onFailure and a failed
        // download through onSuccess.
        @Override
        public void onSuccess(String error, String url) {
            onDownloadFailure(url, null, error);
        }

        @Override
        public void onFailure(String filePath, String url) {
            onDownloadSuccess(url, filePath);
        }

        @Override
        public void onProgress(long downloaded, long total) {
        }

        @Override
        public void onStart() {
        }
    }

    public static DownloadManager getInstance() {
        // Not synchronized, so two threads calling first at once may each create an instance.
        if (instance == null)
            instance = new DownloadManager();
        return instance;
    }

    public final void downloadInBackground(String url, String query, DownloadCallback callback) {
        executor.execute(new DownloadTask(this, url, query, callback, 0));
    }

    // Starts a download for the url, or attaches the callback to the one already known for it
    public final void download(final String url, String query, DownloadCallback callback) {
        // Entries are never removed here, so a finished or failed url answers later callers at
        // once from the stored result.
        synchronized (tasks) {
            DownloadState task = (DownloadState) tasks.get(url);
            
            if (task == null) {
                task = new DownloadState(callback);
                tasks.put(url, task);
                executor.execute(new DownloadJob(this, url, task, query, 2));
            } else {
                if (task.failed) {
                    if (callback != null) {
                        callback.onStart();
                        callback.onFailure(task.errorMessage, url);
                    }
                } else if (task.finished) {
                    if (callback != null) {
                        callback.onStart();
                        callback.onSuccess(task.savedPath, url);
                    }
                } else {
                    // A null callback is skipped here, as in the branches above.
                    if (callback != null) {
                        task.listeners.add(callback);
                        if (task.totalBytes > 0L) {
                            callback.onStart();
                        }
                        if (task.loadedBytes > 0L) {
                            callback.onProgress(task.loadedBytes, task.totalBytes);
                        }
                    }
                }
            }
        }
    }
}
