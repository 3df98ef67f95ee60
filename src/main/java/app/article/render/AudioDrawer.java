/*
 * Paints one audio entry's block into a page bitmap: a light background, a theme-coloured circle
 * with a play or pause glyph, a progress track, an elapsed/total time label and a border, then
 * asks the renderer's footer item to redraw that region. It reads shared playback state from the
 * renderer: the current audio path, the playing flag, the position, the duration and the per-id
 * duration cache. Geometry and the page version are fixed at construction. The run is skipped when
 * the page's version no longer matches that token, so a page laid out again is not painted with
 * old coordinates.
 */
package app.article.render;

import app.ui.misc.ViewUtils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import app.common.ColorUtils;
import app.common.CommonUtils;
import app.common.Logger;
import app.common.DateFormats;

public final class AudioDrawer implements Runnable
{
    public final int index;
    /**
     * Page version captured at construction and compared with getPageVersion when the drawer runs.
     */
    public final long token;
    public final ArticleRenderer view;
    public final Bitmap target;
    public final app.model.MediaItem entry;
    public final float x;
    public final float y;
    public final float width;
    public final float height;

    public AudioDrawer(ArticleRenderer renderer, int pageIndex, long version, Bitmap buffer,
                app.model.MediaItem page, float px, float py, float w, float h)
    {
        view = renderer;
        index = pageIndex;
        token = version;
        target = buffer;
        entry = page;
        x = px;
        y = py;
        width = w;
        height = h;
    }

    public final void run()
    {
        app.model.MediaItem audio = entry;
        float rectY = y;
        float rectH = height;
        ArticleRenderer r = view;
        // A mismatch means the page was rebuilt after this drawer was queued, so drawing now would
        // paint at outdated coordinates.
        boolean stale = r.getPageVersion(index) != token;
        if (stale)
        {
            return;
        }
        try
        {
            Canvas canvas = new Canvas(target);
            String path = audio.path;
            // The entry counts as current only when its non-null path equals the renderer's
            // current audio path; only then do the playback position and the pause glyph apply.
            boolean isCurrent = path != null && path.equals(r.currentAudioPath);
            boolean isDrawingPlaying = isCurrent && view.isPlaying;
            RectF rect = new RectF(x, rectY, x + width, rectY + rectH);
            Paint bgPaint = new Paint();
            bgPaint.setColor(Color.parseColor("#F5F5F5"));
            canvas.drawRect(rect, bgPaint);
            // The icon takes 70% of the block height: a 100 px block gives a 70 px circle starting
            // 8 dp from the left edge.
            float iconSize = rectH * 0.7F;
            float iconX = x + ViewUtils.dpToPx(8.0F);
            float iconY = CommonUtils.divideOffset(rectH, iconSize, 2.0F, rectY);
            Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            circlePaint.setColor(ColorUtils.getThemeColor());
            canvas.drawCircle(iconX + iconSize / 2.0F, iconY + iconSize / 2.0F, iconSize / 2.0F, circlePaint);
            Paint iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            iconPaint.setColor(Color.WHITE);
            iconPaint.setStyle(Paint.Style.FILL);
            float cx = iconX + iconSize / 2.0F;
            float cy = iconY + iconSize / 2.0F;
            // The glyph is sized at 40% of the icon, so a 70 px circle holds a 28 px glyph around
            // its centre.
            float dim = iconSize * 0.4F;
            if (isDrawingPlaying)
            {
            	ArticleRenderer.drawPauseIcon(canvas, cx, cy, dim, iconPaint);
            }
            else
            {
            	ArticleRenderer.drawPlayIcon(canvas, cx, cy, dim, iconPaint);
            }
            float barX = iconX + iconSize + ViewUtils.dpToPx(12.0F);
            float barY = rectY + rectH * 0.35F;
            // The track runs from 12 dp right of the icon to 12 dp short of the right edge. With 1
            // px per dp, width 300 and a 70 px icon, barX - x is 90 and barW is 198.
            float barW = width - (barX - x) - ViewUtils.dpToPx(12.0F);
            float barH = ViewUtils.dpToPx(4.0F);
            Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            trackPaint.setColor(Color.parseColor("#E0E0E0"));
            RectF track = new RectF(barX, barY, barX + barW, barY + barH);
            canvas.drawRoundRect(track, barH / 2.0F, barH / 2.0F, trackPaint);
            // Progress is drawn only when the renderer's duration is positive; an entry that is
            // not current draws a zero-width fill at the track start.
            if (view.audioDuration > 0)
            {
                float progress = 0.0F;
                if (isCurrent && view.playPosition > 0)
                {
                    // The cast makes the ratio fractional: position 30000 over duration 120000
                    // gives 0.25, so a quarter of the track is filled.
                    progress = (float) view.playPosition / view.audioDuration;
                }
                Paint progPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                progPaint.setColor(ColorUtils.getThemeColor());
                RectF prog = new RectF(barX, barY, barX + barW * progress, barY + barH);
                canvas.drawRoundRect(prog, barH / 2.0F, barH / 2.0F, progPaint);
            }
            Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setTextSize(ArticleRenderer.BODY_TEXT_SIZE * 0.75F);
            textPaint.setColor(Color.parseColor("#666666"));
            StringBuilder label = new StringBuilder();
            // The label uses the cached length for this entry's id rather than the renderer's
            // duration, so it shows "--:--" until a positive value has been stored for the id.
            Long dur = view.durationCache.get(audio.localId);
            if (dur != null && dur > 0L)
            {
            	long curSec = 0L;
                if (isCurrent && view.playPosition > 0)
                {
                    // Both values are divided by 1000 before formatting: position 65000 and a
                    // cached 180000 are formatted as 65 and 180 seconds.
                    curSec = view.playPosition / 1000;
                }
                label.append(DateFormats.formatDuration(curSec));
                label.append(" / ").append(DateFormats.formatDuration(dur / 1000L));
            }
            else
            {
                label.append("--:--");
            }
            canvas.drawText(label.toString(), barX, barY + barH + ViewUtils.dpToPx(16.0F), textPaint);
            // The border is drawn last so it sits over the edges of the background.
            canvas.drawRect(rect, view.borderPaint);
            if (view.footerItem != null)
            {
            	view.footerItem.invalidateItem(index, x, y, width, height);
            }
        }
        catch (Exception e)
        {
            Logger.log("error", "音频绘制失败", e);
        }
    }
}
