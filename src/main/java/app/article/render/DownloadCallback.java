/*
 * Handles the outcome of one media download for an article page and updates both the stored item
 * and the page bitmap that shows it. It captures the renderer, the item, its page index, a page
 * version token and the box the item occupies on that page. On failure it marks the item failed
 * and paints failure text or hands the item to postMediaBitmap. On success it stores the local
 * path in the item and the database, then redraws the item into the cached page bitmap, through a
 * BitmapDrawer task for images and videos.
 */
package app.article.render;

import app.common.CommonUtils;
import app.common.Logger;
import app.model.MediaItem;
import app.model.MediaType;
import app.ui.misc.ViewUtils;
import app.writing.WritingDao;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

public final class DownloadCallback implements app.common.DownloadCallback {
    public final ArticleRenderer renderer;
    public final String url;
    public final MediaItem item;
    public final int pageIndex;
    /**
     * Page version when the download was requested. The failure path draws only while
     * getPageVersion(pageIndex) still returns this value, so a page laid out again in the meantime
     * is not painted over.
     */
    public final long token;
    /**
     * left, top, width and height give the item's box inside the page bitmap.
     */
    public final float left;
    public final float top;
    public final float width;
    public final float height;
    /**
     * Frame that the success path rewrites to the fitted media size for images and videos.
     */
    public final FrameRect cropRect;

    public DownloadCallback(ArticleRenderer renderer, String url, MediaItem item,
            int pageIndex, long token, float left, float top, float width, float height, FrameRect cropRect)
    {
        this.renderer = renderer;
        this.url = url;
        this.item = item;
        this.pageIndex = pageIndex;
        this.token = token;
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
        this.cropRect = cropRect;
    }

    // DownloadTask and DownloadJob report a failed download through onSuccess and the saved file
    // through onFailure.
    @Override
    public void onSuccess(String error, String url) {
        // Records the item as failed before any drawing, so this bookkeeping holds even when the
        // page or its bitmap is gone.
        Logger.error("download", "下载失败: " + url + ", 原因: " + error, null);
        MediaItem item = this.item;
        renderer.downloadingIds.remove(item.localId);
        renderer.failedIds.put(item.localId, true);
        // With no footer helper, or with a changed page version, the item is only marked failed.
        if (renderer.footerItem != null && renderer.getPageVersion(pageIndex) == token) {
            Bitmap bitmap = renderer.footerItem.view.findBitmap(pageIndex);
            if (bitmap == null) {
                return;
            }

            MediaType type = item.type;
            // Video and audio get a white box with failure text, refreshed through invalidateItem.
            // Other types go to postMediaBitmap with the original box.
            if (type == MediaType.VIDEO || type == MediaType.AUDIO) {
                String text = renderer.getFailedText(item);
                Canvas canvas = new Canvas(bitmap);
                Paint paint = new Paint();
                paint.setColor(0xFFFFFFFF);
                canvas.drawRect(left, top, left + width, top + height, paint);
                renderer.drawPlaceholder(canvas, text, (int) left, (int) top, (int) width, (int) height);
                if (renderer.footerItem != null) {
                    renderer.footerItem.invalidateItem(pageIndex, left, top, width, height);
                }
            }
            else {
                renderer.postMediaBitmap(item, bitmap, pageIndex, token, left, top, width, height);
            }
        }
    }

    /**
     * Receives the local path first. That path is saved to the item and the database before the
     * page bitmap is touched.
     */
    @Override
    public void onFailure(String localPath, String url) {
        Logger.d("download", "下载成功: " + url + " -> " + localPath);
        MediaItem item = this.item;
        ArticleRenderer renderer = this.renderer;
        String localPath2 = localPath;
        // Database errors are logged and not rethrown, so the item keeps its new path in memory
        // and the redraw still runs.
        try {
            item.path = localPath2;
            ContentValues values = new ContentValues();
            values.put("path", localPath2);
            WritingDao writingDao = new WritingDao(renderer.context);
            writingDao.openDatabase();
            boolean success = writingDao.updateContent(item.localId, values, renderer.articleId);
            writingDao.close();
            if (success) {
                Logger.d("download", "更新Content path成功: id=" + item.localId + ", path=" + localPath2);
            }
            else {
                Logger.error("download", "更新Content path失败: id=" + item.localId, null);
            }
        }
        catch (Exception e) {
            Logger.error("download", "更新Content path异常", e);
        }
        // Only downloadingIds loses the item; failedIds is left as it is.
        renderer.downloadingIds.remove(item.localId);
        // Only a page bitmap still cached for pageIndex is updated; otherwise the method ends
        // after the path update.
        Bitmap bitmap = renderer.footerItem != null ? renderer.footerItem.view.findBitmap(pageIndex) : null;
        if (bitmap == null) {
            return;
        }
        MediaType type = item.type;
        if (type == MediaType.IMG) {
            // These locals hold the box before fitting and shadow the fields. BitmapDrawer
            // receives this pre-fit width and height, while cropRect holds the fitted size.
            float left = cropRect.left;
            float top = cropRect.top;
            float width = cropRect.width;
            float height = cropRect.height;
            String processedPath = ViewUtils.resolveImagePath(localPath);
            int imgWidth = ViewUtils.getImageWidth(processedPath);
            int imgHeight = ViewUtils.getImageHeight(processedPath);
            // fitSize returns the fitted width in [0] and height in [1]. divideOffset then derives
            // each new origin from the box size, the fitted size and the old origin.
            int[] fitted = ArticleRenderer.fitSize(imgWidth, imgHeight, (int) width, (int) height);
            left = CommonUtils.divideOffset(width, fitted[0], 2.0f, left);
            top = CommonUtils.divideOffset(height, fitted[1], 2.0f, top);
            cropRect.left = left;
            cropRect.top = top;
            cropRect.width = fitted[0];
            cropRect.height = fitted[1];
            // Drawing runs on the renderer's executor. The image branch passes 0 as the last
            // argument and the video branch passes 1.
            renderer.executor.execute(new BitmapDrawer(this, localPath, bitmap, width, height, 0));
        }
        else if (type == MediaType.VIDEO) {
            float left = cropRect.left;
            float top = cropRect.top;
            float width = cropRect.width;
            float height = cropRect.height;
            // Video is fitted using the size read from a frame path derived from the downloaded
            // file.
            String frameUrl = ViewUtils.getVideoFramePath(localPath);
            int imgWidth = ViewUtils.getVideoWidth(frameUrl);
            int imgHeight = ViewUtils.getVideoHeight(frameUrl);
            int[] size = ArticleRenderer.fitSize(imgWidth, imgHeight, (int) width, (int) height);
            left = CommonUtils.divideOffset(width, size[0], 2.0f, left);
            top = CommonUtils.divideOffset(height, size[1], 2.0f, top);
            cropRect.left = left;
            cropRect.top = top;
            cropRect.width = size[0];
            cropRect.height = size[1];
            renderer.executor.execute(new BitmapDrawer(this, localPath, bitmap, width, height, 1));
        }
        else if (type == MediaType.AUDIO) {
            // A duration of 0 or less is not cached.
            long duration = ViewUtils.getMediaDuration(localPath);
            if (duration > 0) {
                renderer.durationCache.put(item.localId, duration);
            }
            // Audio uses the field box unchanged, because width and height in this branch are the
            // fields.
            renderer.postMediaBitmap(this.item, bitmap, pageIndex, token, this.left, this.top, width, height);
        }
    }


    /**
     * Progress is ignored.
     */
    @Override
    public void onProgress(long progress, long total) {
    }

    @Override
    public void onStart() {
        Logger.d("download", "开始下载图片: " + url);
    }
}
