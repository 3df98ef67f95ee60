package app.common;

/**
 * Receives a download's start, its byte progress and its final outcome for a url.
 */
public interface DownloadCallback {
    void onFailure(String filePath, String url);
    void onSuccess(String error, String url);
    void onProgress(long downloaded, long total);
    void onStart();
}
