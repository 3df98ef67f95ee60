/*
 * Runs on a worker thread as one download. It connects, requires HTTP 200, streams into the temp
 * file while reporting progress, then moves the temp file into place. Every call on task is made
 * while holding manager.tasks, the lock shared with DownloadManager's task list. The connection is
 * disconnected in the outer finally whatever ended the run.
 */
package app.task;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.common.DownloadManager;
import app.common.DownloadState;
import app.common.Logger;

/**
 * Downloads one url into savePath for DownloadManager and tells every callback of the task how it
 * goes. The file is written under a ".tmp" name and renamed when complete. As everywhere in
 * DownloadCallback, onFailure carries the saved file's path and onSuccess the error text, so a
 * finished file is reported through notifyFailure and an error through notifySuccess.
 */
public final class DownloadJob implements Runnable {
    public final DownloadManager manager;
    public final String url;
    public final DownloadState task;
    public final String savePath;
    public final int kind;

    public DownloadJob(DownloadManager manager, String url, DownloadState task, String savePath, int kind) {
        this.manager = manager;
        this.url = url;
        this.task = task;
        this.savePath = savePath;
        this.kind = kind;
    }

    @Override
    public void run() {
        File file = new File(savePath);
        File tmp = new File(savePath + ".tmp");
        HttpURLConnection connection = null;
        try {
            // Parent folders are created first; a bare file name has no parent and skips this.
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Connecting may take 10 s and each read may wait 30 s before throwing, which lands in
            // the catch as a failure.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            connection.connect();
            int code = connection.getResponseCode();
            // Any other status ends the run through the catch, with the text "HTTP" and the code.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new java.io.IOException("HTTP " + code);
            }
            // getContentLength gives -1 when the server sends no length, and totalBytes then holds
            // -1.
            long total = connection.getContentLength();
            synchronized (manager.tasks) {
                task.totalBytes = total;
                task.notifyStart(0L);
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(tmp);
            byte[] buffer = new byte[8192];
            long loaded = 0L;
            int lastPercent = -1;
            try {
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                    loaded += n;
                    // 进度按百分比变化时才通知，避免刷屏
                    int percent = total > 0 ? (int) (loaded * 100 / total) : -1;
                    // With total 200000, 8192 bytes give 4, a change, so one notice goes out, and
                    // 16384 give 8. When total is not positive, percent stays -1, equal to the
                    // start value, so no progress is reported at all.
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        synchronized (manager.tasks) {
                            task.notifyProgress(total, loaded);
                        }
                    }
                }
                out.flush();
            } finally {
                in.close();
                out.close();
            }
            // Any old file at savePath is removed first, because File.renameTo may fail when the
            // target exists.
            if (file.exists()) {
                file.delete();
            }
            if (!tmp.renameTo(file)) {
                throw new java.io.IOException("rename failed: " + savePath);
            }
            synchronized (manager.tasks) {
                task.notifyFailure(file.getAbsolutePath(), url);
            }
        } catch (Exception e) {
            // Any failure, the rename included, deletes the partial temp file, and the text sent
            // carries the exception message.
            Logger.logError("error", "download " + url, e);
            tmp.delete();
            synchronized (manager.tasks) {
                task.notifySuccess("文件下载失败, " + e.getMessage(), url);
            }
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
