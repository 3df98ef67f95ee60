/*
 * Draws a decoded image into a page bitmap. The source is stretched into the given rectangle,
 * framed with the renderer's border paint and, when highlighted, overlaid with a dark circle and a
 * white triangle. The source bitmap ends up either recycled (on a stale page or a failure) or
 * stored in the renderer's imageCache under the key. After it is stored, the footer item is asked
 * to redraw the region.
 */
package app.article.render;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import app.common.Logger;

public final class ThumbnailDrawer implements Runnable
{
	public final boolean highlighted;
	public final long key;
	public final ArticleRenderer view;
	public final Bitmap source;
	public final Bitmap target;
	public final int index;
	public final float x;
	public final float y;
	public final float width;
	public final float height;
	public final long token;

	public ThumbnailDrawer(float px, float py, float w, float h, int pageIndex, 
			long version, long cacheKey, Bitmap src, Bitmap dst, ArticleRenderer r, boolean highlight)
	{
		view = r;
		index = pageIndex;
		token = version;
		source = src;
		target = dst;
		x = px;
		y = py;
		width = w;
		height = h;
		highlighted = highlight;
		key = cacheKey;
	}

	public final void run()
	{
		float fy = this.y;
		float fh = this.height;
		ArticleRenderer r = this.view;
		// the page changed since this request was made; drop the bitmap
		boolean differ = r.getPageVersion(index) != token;
		if (differ)
		{
			source.recycle();
			return;
		}
		try
		{
			Canvas canvas = new Canvas(target);
			int bmpW = source.getWidth();
			int bmpH = source.getHeight();
			Rect src = new Rect(0, 0, bmpW, bmpH);
			RectF dst = new RectF(x, fy, x + width, fy + fh);
			// The whole source is scaled into the target rectangle without keeping its aspect
			// ratio.
			canvas.drawBitmap(source, src, dst, null);
			canvas.drawRect(dst, r.borderPaint);
			if (highlighted)
			{
				float cx = x + width / 2.0F;
				float cy = fy + fh / 2.0F;
				Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
				// Black at alpha 200 of 255, about 78% opaque, fills a circle of 30 px radius.
				bgPaint.setColor(Color.argb(200, 0, 0, 0));
				canvas.drawCircle(cx, cy, 30.0F, bgPaint);
				Paint tp = new Paint(Paint.ANTI_ALIAS_FLAG);
				tp.setColor(Color.WHITE);
				int triSize = 36;
				// triSize / 2 is the integer 18, so the triangle's box starts 18 px left of and
				// above the centre, truncated to int; a centre x of 150.7 gives 132.
				Path tri = ArticleRenderer.createTrianglePath(
					(int) (cx - (float) (triSize / 2)),
					(int) (cy - (float) (triSize / 2)), triSize);
				canvas.drawPath(tri, tp);
				canvas.drawRect(dst, r.borderPaint);
			}
			// The source is kept in the cache instead of being recycled, so from here on the cache
			// holds it.
			r.imageCache.put(key, source);
			if (r.footerItem != null)
			{
				r.footerItem.invalidateItem(index, x, y, width, height);
			}
		}
		catch (Exception e)
		{
			Logger.log("error", "图片绘制失败", e);
			source.recycle();
		}
	}
}
