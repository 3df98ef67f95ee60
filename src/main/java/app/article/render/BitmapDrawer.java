/*
 * Handles the decoding step after a media download: it decodes either a scaled photo or a video's
 * thumbnail from the downloaded path. If the page is still at the version captured in the
 * DownloadCallback, it clears the item's area in the page bitmap and passes the result to
 * ArticleRenderer.drawCoverBitmap. Mode 0 selects the photo path, and every other mode is treated
 * as video. Position, crop rect, item id, page version and renderer all come from the callback.
 */
package app.article.render;

import app.ui.misc.ViewUtils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public final class BitmapDrawer implements Runnable
{
	public final DownloadCallback owner;
    public final String path;
    public final Bitmap target;
    public final float width;
    public final float height;
    /**
     * 0 decodes a photo; any other value decodes a video thumbnail.
     */
    public final int mode;

    public BitmapDrawer(DownloadCallback outer, String imagePath, Bitmap dst, float w, float h, int modeType)
    {
        mode = modeType;
        owner = outer;
        path = imagePath;
        target = dst;
        width = w;
        height = h;
    }

    public final void run()
    {
        int imgMode = mode;
        float imgH = height;
        float imgW = width;
        DownloadCallback cb = owner;
        Bitmap dst = target;
        String imgPath = path;
        switch (imgMode)
        {
        default: 
            Bitmap vthumb = ViewUtils.decodeVideoThumbnail(imgPath);
            // A page rendered again since the download began keeps its new content: nothing is
            // cleared or drawn on it.
            if (vthumb != null && cb.renderer.getPageVersion(cb.pageIndex) == cb.token)
            {
                Canvas canvas = new Canvas(dst);
                Paint bgPaint = new Paint();
                bgPaint.setColor(Color.WHITE);
                float bw = cb.renderer.borderPaint.getStrokeWidth();
                // The white fill extends past the image area by the border stroke width, so the
                // old border pixels are covered as well as the image area.
                canvas.drawRect(cb.left - bw, cb.top - bw, cb.left + imgW + 2 * bw, cb.top + imgH + 2 * bw, bgPaint);
                float cx = cb.cropRect.left;
                float cy = cb.cropRect.top;
                float cw = cb.cropRect.width;
                float ch = cb.cropRect.height;
                long imgId = cb.item.localId;
                long imgVer = cb.token;
                ArticleRenderer r = cb.renderer;
                // Drawing is passed to drawCoverBitmap with the callback's crop rect and version, so
                // a page that changes before the draw reaches the main thread still drops the result.
                ArticleRenderer.drawCoverBitmap(cx, cy, cw, ch, cb.pageIndex, imgId, imgVer, vthumb, dst, r, true);
            }
            break;
        case 0: 
            // Photos are decoded no wider than the renderer width minus the padding on both sides:
            // a 1080 px width with 40 px padding limits the decode to 1000 px.
            Bitmap bmp = ViewUtils.loadBitmapScaled(imgPath, cb.renderer.width - ArticleRenderer.PAGE_PADDING * 2);
            // A failed decode or a changed page version skips the clearing and drawing entirely.
            if (bmp != null && cb.renderer.getPageVersion(cb.pageIndex) == cb.token)
            {
                Paint bgPaint = new Paint();
                bgPaint.setColor(Color.WHITE);
                Canvas canvas = new Canvas(dst);
                float bw = cb.renderer.borderPaint.getStrokeWidth();
                canvas.drawRect(cb.left - bw, cb.top - bw, cb.left + imgW + 2 * bw, cb.top + imgH + 2 * bw, bgPaint);
                float cx = cb.cropRect.left;
                float cy = cb.cropRect.top;
                float cw = cb.cropRect.width;
                float ch = cb.cropRect.height;
                long imgId = cb.item.localId;
                long imgVer = cb.token;
                ArticleRenderer r = cb.renderer;
                ArticleRenderer.drawCoverBitmap(cx, cy, cw, ch, cb.pageIndex, imgId, imgVer, bmp, dst, r, false);
            }
            break;
        }
    }
}
