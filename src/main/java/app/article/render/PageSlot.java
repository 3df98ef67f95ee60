/*
 * One reusable page bitmap with its page index and vertical screen position.
 */
package app.article.render;

import android.graphics.Bitmap;
import android.graphics.Rect;

public final class PageSlot {
    public Bitmap bitmap;
    public int bottom;
    public Rect dstRect;
    public int pageIndex;
    public Rect srcRect;
    public int top;
}
