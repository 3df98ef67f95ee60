/*
 * Handles download callbacks for an article preview. onSuccess logs the url and reason under the
 * tag "error". onFailure stores the given path on the article and, when autoOpen is set, passes it
 * to ArticlePreviewActivity.updateFilePath. The type field picks a switch branch, but in both
 * methods every branch does the same thing.
 */
package app.ui.misc;

import app.common.DownloadCallback;
import app.common.Logger;
import app.model.MediaItem;

import com.obvetro.memoir.ui.ArticlePreviewActivity;

public final class ArticleDownloadListener implements DownloadCallback {
    public final int type;
    public final ArticlePreviewActivity activity;
    public final MediaItem article;
    public final boolean autoOpen;
    
    // DownloadTask and DownloadJob report a failed download through onSuccess and the saved file
    // through onFailure.
    @Override
    public final void onSuccess(final String reason, final String url) {
        switch (this.type) {
            case 0: {
                // Only logs; the article and activity are left unchanged.
                Logger.d("error", "\u6587\u4ef6\u4e0b\u8f7d\u5931\u8d25:" + url + ",reason:" + reason);
                return;
            }
            case 1: {
                Logger.d("error", "\u6587\u4ef6\u4e0b\u8f7d\u5931\u8d25:" + url + ",reason:" + reason);
                return;
            }
            default: {
                Logger.d("error", "\u6587\u4ef6\u4e0b\u8f7d\u5931\u8d25:" + url + ",reason:" + reason);
                return;
            }
        }
    }
    
    @Override
    public final void onFailure(final String path, final String s2) {
        switch (this.type) {
            case 0: {
                // The path is stored before the autoOpen check, so the article keeps it even when
                // nothing is opened.
                this.article.path = path;
                if (this.autoOpen) {
                    ArticlePreviewActivity.updateFilePath(this.activity, this.article, path);
                }
                return;
            }
            case 1: {
                this.article.path = path;
                if (this.autoOpen) {
                    ArticlePreviewActivity.updateFilePath(this.activity, this.article, path);
                }
                return;
            }
            default: {
                this.article.path = path;
                if (this.autoOpen) {
                    ArticlePreviewActivity.updateFilePath(this.activity, this.article, path);
                }
                return;
            }
        }
    }
    
    /**
     * Keeps references to the activity and article, which onFailure changes in place.
     */
    public ArticleDownloadListener(final ArticlePreviewActivity activity, final MediaItem article, final boolean autoOpen, final int type) {
        this.type = type;
        this.activity = activity;
        this.article = article;
        this.autoOpen = autoOpen;
    }
    
    /**
     * Progress and start events are ignored.
     */
    @Override
    public final void onProgress(final long n, final long n2) {
    }
    
    @Override
    public final void onStart() {
    }
}
