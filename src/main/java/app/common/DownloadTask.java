/*
 * Runs one download request as a Runnable, with the mode choosing how an already present file at
 * the save path is handled. Every mode first rejects an empty URL or save path, passing an error
 * text and the URL to the callback's onSuccess. Mode 0 reuses the file when it reads as an image,
 * and mode 1 reuses it when it has a positive video duration. Any other mode also sends a HEAD
 * request and reuses the file only when the server's length matches or is unknown. A reused file
 * is reported through onStart and then onFailure with the local path and the URL; otherwise the
 * DownloadManager takes over.
 */
package app.common;

import app.ui.misc.ViewUtils;

import android.os.Build;
import android.text.TextUtils;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

public final class DownloadTask implements Runnable {
    public final DownloadCallback callback;
    public final String fileUrl;
    public final DownloadManager manager;
    /**
     * 0 checks for a readable image, 1 for a playable video, and any other value adds a remote
     * size check.
     */
    public final int mode;
    public final String savePath;

    /**
     * Arguments arrive as manager, URL, save path, callback, mode; the callback may be null, in
     * which case every early exit returns without reporting anything.
     */
    public DownloadTask(DownloadManager downloadManager, String str, String str2, DownloadCallback downloadCallback, int i) {
        this.mode = i;
        this.manager = downloadManager;
        this.fileUrl = str;
        this.savePath = str2;
        this.callback = downloadCallback;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        DownloadManager downloadManager = this.manager;
        String str = this.savePath;
        DownloadCallback downloadCallback = this.callback;
        String str2 = this.fileUrl;
        switch (mode) {
            case 0:
                // A null or empty URL ends the task here; the error text travels through onSuccess
                // together with the URL.
                if (TextUtils.isEmpty(str2)) {
                    Logger.logDebug("error", "fileUrl:" + str2 + ",savePath:" + str);
                    if (downloadCallback != null) {
                        downloadCallback.onSuccess("文件下载失败, empty url", str2);
                        return;
                    }
                    return;
                } else if (TextUtils.isEmpty(str)) {
                    Logger.logDebug("error", "fileUrl:" + str2 + ",savePath:" + str);
                    if (downloadCallback != null) {
                        downloadCallback.onSuccess("文件下载失败, empty savePath", str2);
                        return;
                    }
                    return;
                } else if (!TextUtils.isEmpty(ViewUtils.getImageSizeInfo(str))) {
                    if (downloadCallback != null) {
                        new File(str).length();
                        // The reuse is signalled as onStart followed by onFailure(localPath, url);
                        // callers receive this pair instead of a download.
                        downloadCallback.onStart();
                        downloadCallback.onFailure(str, str2);
                        return;
                    }
                    return;
                } else {
                    // The callback is handed through unchanged, so the manager receives null when
                    // none was given.
                    downloadManager.download(str2, str, downloadCallback);
                    return;
                }
            case 1:
                if (TextUtils.isEmpty(str2)) {
                    Logger.logDebug("error", "fileUrl:" + str2 + ",savePath:" + str);
                    if (downloadCallback != null) {
                        downloadCallback.onSuccess("文件下载失败, empty url", str2);
                        return;
                    }
                    return;
                } else if (TextUtils.isEmpty(str)) {
                    Logger.logDebug("error", "fileUrl:" + str2 + ",savePath:" + str);
                    if (downloadCallback != null) {
                        downloadCallback.onSuccess("文件下载失败, empty savePath", str2);
                        return;
                    }
                    return;
                } else if (ViewUtils.getVideoDuration(str) > 0) {
                    if (downloadCallback != null) {
                        new File(str).length();
                        downloadCallback.onStart();
                        downloadCallback.onFailure(str, str2);
                    }
                    return;
                } else {
                    downloadManager.download(str2, str, downloadCallback);
                    return;
                }
            default:
                if (TextUtils.isEmpty(str2)) {
                    Logger.logDebug("error", "fileUrl:" + str2 + ",savePath:" + str);
                    if (downloadCallback != null) {
                        downloadCallback.onSuccess("文件下载失败, empty url", str2);
                        return;
                    }
                    return;
                } else if (TextUtils.isEmpty(str)) {
                    Logger.logDebug("error", "fileUrl:" + str2 + ",savePath:" + str);
                    if (downloadCallback != null) {
                        downloadCallback.onSuccess("文件下载失败, empty savePath", str2);
                        return;
                    }
                    return;
                } else {
                    String str3 = str2;
                    // Reuse the local file only if its size matches the remote one (HEAD request)
                    if (ViewUtils.getVideoDuration(str) > 0) {
                        try {
                            File file = new File(str);
                            // A HEAD request returns only headers, so the remote size can be read
                            // without transferring the body; connect and read each time out after
                            // 10 seconds.
                            HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(str3).openConnection();
                            httpURLConnection.setRequestMethod("HEAD");
                            httpURLConnection.setRequestProperty("Accept", "*/*");
                            httpURLConnection.setRequestProperty("Connection", "close");
                            httpURLConnection.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");
                            httpURLConnection.setConnectTimeout(10000);
                            httpURLConnection.setReadTimeout(10000);
                            httpURLConnection.connect();
                            if (httpURLConnection.getResponseCode() == 200) {
                                // getContentLengthLong needs API 24; older releases use the int
                                // form, which gives -1 for an unknown length or one above
                                // Integer.MAX_VALUE.
                                long j = Build.VERSION.SDK_INT >= 24 ? httpURLConnection.getContentLengthLong() : httpURLConnection.getContentLength();
                                httpURLConnection.disconnect();
                                // Equal sizes or an unknown length both keep the local file: a
                                // server length of 5,242,880 against a 5,242,880-byte file reuses
                                // it, while 5,000,000 falls through to a fresh download.
                                if (j == file.length() || j == -1) {
                                    if (downloadCallback != null) {
                                        file.length();
                                        downloadCallback.onStart();
                                        downloadCallback.onFailure(str, str2);
                                        return;
                                    }
                                    return;
                                }
                            }
                            // Reached on a non-200 response or a size mismatch; the connection is
                            // closed before downloading again.
                            httpURLConnection.disconnect();
                        } catch (Exception e) {
                        }
                    }
                    // Also reached when the duration is not positive or the HEAD request throws
                    // (bad URL, timeout), so any network error leads to a full download rather
                    // than a reuse.
                    downloadManager.download(str2, str, downloadCallback);
                    return;
                }
        }
    }
}
