/*
 * Loads one media entry for a page: kind 1 decodes a video thumbnail, kind 0 decodes a scaled
 * photo, and any other kind reads the length of an audio file. When a usable local file exists,
 * the decoded bitmap goes to ArticleRenderer.drawCoverBitmap; for audio, the length goes into the
 * renderer's duration cache and a task is then run on the main thread. Otherwise, if the entry has
 * a URL and the renderer does not report it as downloading, a cache file path is chosen when none
 * exists. The id is then recorded in downloadingIds and view.downloadAudio is called with the page
 * position, version and frame. Errors are logged and leave the slot as it was.
 */
package app.article.render;

import app.ui.misc.ViewUtils;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.common.Logger;

import java.io.File;

public final class MediaLoader implements Runnable
{
    /**
     * 1 selects video, 0 selects photo, and any other value selects audio.
     */
    public final int kind;
    public final ArticleRenderer view;
    public final app.model.MediaItem entry;
    public final int position;
    public final long token;
    public final FrameRect frame;
    public final Bitmap target;
    public final float x;
    public final float y;
    public final float width;
    public final float height;

    /**
     * This constructor always sets kind 2, which reaches the audio branch.
     */
    public MediaLoader(ArticleRenderer renderer, app.model.MediaItem page, int index, long version,
                        FrameRect rect, Bitmap buffer, float px, float py, float w, float h)
    {
        kind = 2;
        view = renderer;
        entry = page;
        position = index;
        token = version;
        frame = rect;
        target = buffer;
        x = px;
        y = py;
        width = w;
        height = h;
    }
    public MediaLoader(ArticleRenderer renderer, app.model.MediaItem page, Bitmap buffer, float px, float py, float w, float h,
               int index, long version, FrameRect rect, int mode)
    {
        kind = mode;
        view = renderer;
        entry = page;
        target = buffer;
        x = px;
        y = py;
        width = w;
        height = h;
        position = index;
        token = version;
        frame = rect;
    }

    public final void run()
    {
        switch (kind)
        {
        case 1: 
            try
            {
                String path = entry.path;
                String url = entry.url;
                if (!TextUtils.isEmpty(path))
                {
                    File file = new File(path);
                    // An empty local file is treated as missing, so a zero-length file is fetched
                    // again rather than decoded.
                    if (file.exists() && file.length() > 0L)
                    {
                        Bitmap bitmap = ViewUtils.decodeVideoThumbnail(path);
                        if (bitmap != null)
                        {
                        	// true marks a video frame for drawing; the photo branch passes false.
                        	ArticleRenderer.drawCoverBitmap(x, y, width, height, position, 
                                entry.localId, token, bitmap, target, view, true);
                            return;
                        }
                    }
                }
                // no usable local file: download it unless a download is already running
                if (!TextUtils.isEmpty(url) && !view.isDownloading(entry.localId))
                {
                    if (TextUtils.isEmpty(path)) 
                    {
                        // An entry without a path gets a new file named by the current millisecond
                        // count plus the kind's extension (.mp4, .jpg or .mp3) inside the .article
                        // cache directory.
                        String fileName = System.currentTimeMillis() + ".mp4";
                        File dir = new File(ViewUtils.getCacheDirPath(".article"), fileName);
                        path = dir.getAbsolutePath();
                    }
                    // Every kind marks the id and calls the same download method with the same
                    // arguments; only the chosen file extension differs.
                    view.downloadingIds.put(entry.localId, Boolean.TRUE);
                    view.downloadAudio(entry, frame, url, path, position, token, x, y, width, height);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                Logger.log("error", "加载视频缩略图失败", e);
            }
            break;
        case 0: 
            try
            {
                String path = entry.path;
                String url = entry.url;
                // Unlike the video branch, photos only need the file to exist; its length is not
                // checked.
                if (!TextUtils.isEmpty(path) && new File(path).exists())
                {
                    // The decode width is limited to the page's content width, which is the
                    // renderer width minus the padding on both sides.
                    int maxWidth = view.width - ArticleRenderer.PAGE_PADDING * 2;
                    Bitmap bitmap = ViewUtils.loadBitmapScaled(path, maxWidth);
                    if (bitmap != null)
                    {
                    	ArticleRenderer.drawCoverBitmap(x, y, width, height, position, 
                            entry.localId, token, bitmap, target, view, false);
                        return;
                    }
                }
                if (!TextUtils.isEmpty(url) && !view.isDownloading(entry.localId))
                {
                    if (TextUtils.isEmpty(path))
                    {
                        String fileName = System.currentTimeMillis() + ".jpg";
                        File dir = new File(ViewUtils.getCacheDirPath(".article"), fileName);
                        path = dir.getAbsolutePath();
                    }
                    view.downloadingIds.put(entry.localId, Boolean.TRUE);
                    view.downloadAudio(entry, frame, url, path, position, token, x, y, width, height);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                Logger.log("error", "加载图片失败", e);
            }
            break;
        default: 
            try
            {
                String path = entry.path;
                String url = entry.url;
                if (!TextUtils.isEmpty(path) && new File(path).exists())
                {
                    long duration = ViewUtils.getAudioDuration(path);
                    // A zero or negative length is treated as unusable, and control falls through
                    // to the download check.
                    if (duration > 0L)
                    {
                        view.durationCache.put(entry.localId, duration);
                        androidx.activity.e_2 task = new androidx.activity.e_2(25, this);
                        // The task runs inline when already on the main thread; otherwise it is
                        // posted to the main looper.
                        if (Looper.myLooper() == Looper.getMainLooper())
                        {
                            task.run();
                        }
                        else
                        {
                            Handler handler = new Handler(Looper.getMainLooper());
                            try 
                            {
                                handler.post(task);
                            }
                            catch (Exception e) { }
                        }
                        // Returning here skips the download branch once a length is known.
                        return;
                    }
                }
                if (!TextUtils.isEmpty(url) && !view.isDownloading(entry.localId))
                {
                    if (TextUtils.isEmpty(path))
                    {
                        String fileName = System.currentTimeMillis() + ".mp3";
                        File dir = new File(ViewUtils.getCacheDirPath(".article"), fileName);
                        path = dir.getAbsolutePath();
                    }
                    view.downloadingIds.put(entry.localId, Boolean.TRUE);
                    view.downloadAudio(entry, frame, url, path, position, token, x, y, width, height);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                Logger.log("error", "加载音频时长失败", e);
            }
            break;
        }
    }
}
