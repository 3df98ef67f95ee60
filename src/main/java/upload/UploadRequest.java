/*
 * Pairs the local file to send with its target key; the progress callback is optional and is set
 * after construction.
 */
package upload;

/**
 * 上传请求：本地文件上传到文件库中的路径
 */
public final class UploadRequest {

    /**
     * 上传进度回调
     */
    public interface ProgressCallback {
        void onProgress(UploadRequest request, long currentSize, long totalSize);
    }

    /**
     * 文件库中的路径，如 memoir/report/xxx.jpg
     */
    public final String objectKey;

    /**
     * 本地文件路径
     */
    public final String uploadFilePath;

    /**
     * Null until the caller sets one.
     */
    public ProgressCallback callback;

    public UploadRequest(String objectKey, String uploadFilePath) {
        this.objectKey = objectKey;
        this.uploadFilePath = uploadFilePath;
    }
}
