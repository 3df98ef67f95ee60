/*
 * Loads the cover page images off the main thread. The cover photo comes from the item's path at
 * up to 600 by 600, or from a bundled photo when that fails, and a bundled background is loaded
 * too. When both images exist, a CoverRefresher carrying them runs on the main thread, directly if
 * already on it and otherwise through a main-looper Handler. When either is missing, the
 * renderer's coverLoading flag is cleared and nothing is drawn.
 */
package app.article.render;

import app.ui.misc.ViewUtils;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.common.Logger;

import com.obvetro.memoir.R;

public final class CoverLoader implements Runnable
{
    public final ArticleRenderer view;
    public final PageItem item;
    public final Bitmap target;
    /**
     * Always 0; CoverRefresher passes it to invalidateItem as the page index of the cover.
     */
    public final int placeholder;

    public CoverLoader(ArticleRenderer newView, PageItem newItem, Bitmap newTarget)
    {
        view = newView;
        item = newItem;
        target = newTarget;
        placeholder = 0;
    }

    public final void run()
    {
        try
        {
            String coverPath = item.path;
            Bitmap coverBitmap = null;
            if (!TextUtils.isEmpty(coverPath)) 
            {
                coverBitmap = ViewUtils.loadScaledBitmap(600, 600, coverPath);
            }
            // fall back to the bundled default cover photo
            if (coverBitmap == null) 
            {
                try 
                {
                    coverBitmap = ViewUtils.loadBitmapRes(R.mipmap.article_photo);
                }
                catch (Exception e) 
                {
                    Logger.log("error", "加载默认封面照片失败", e);
                }
            }
            Bitmap background = null;
            try 
            {
                background = ViewUtils.loadBitmapRes(R.mipmap.article_bg);
            }
            catch (Exception e2) 
            {
                Logger.log("error", "加载封面背景图失败", e2);
            }
            // Both images are needed to draw the cover, so a missing one ends the load, and the
            // flag is cleared so it does not stay set after the failure.
            if (coverBitmap == null || background == null)
            {
                view.coverLoading = false;
                Logger.log("error", "封面图片加载失败");
                return;
            }
            CoverRefresher refresher = new CoverRefresher(this, coverBitmap, background, coverPath);
            // The refresher replaces renderer bitmaps and draws into the page, so it is only ever
            // run on the main looper's thread.
            if (Looper.myLooper() == Looper.getMainLooper())
            {
                refresher.run();
            }
            else
            {
                Handler handler = new Handler(Looper.getMainLooper());
                try 
                {
                    handler.post(refresher);
                }
                catch (Exception e3) { }
            }
        }
        catch (Exception e)
        {
            // Resetting the flag here keeps an unexpected failure from leaving the cover marked as
            // loading.
            view.coverLoading = false;
            Logger.log("error", "加载封面图片异常", e);
        }
    }
}
