/*
 * Installs newly loaded cover images into the renderer and repaints the cover page on the main
 * thread. It recycles the renderer's previous cover and background bitmaps and stores the new ones
 * with their path. It then clears coverLoading, paints the target white, has the renderer draw the
 * cover page onto it and invalidates the whole page through the footer item.
 */
package app.article.render;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public final class CoverRefresher implements Runnable
{
    public final Bitmap cover;
    public final Bitmap background;
    public final String path;
    public final CoverLoader owner;
    
    public CoverRefresher(CoverLoader newOwner, Bitmap newCover, Bitmap newBackground, String newPath)
    {
        owner = newOwner;
        cover = newCover;
        background = newBackground;
        path = newPath;
    }
    
    public final void run()
    {
        CoverLoader owner1 = owner;
        // release the previous cover bitmaps before replacing them
        if (owner1.view.coverBitmap != null && !owner1.view.coverBitmap.isRecycled()) 
        {
            owner1.view.coverBitmap.recycle();
        }
        if (owner1.view.coverBackground != null && !owner1.view.coverBackground.isRecycled()) 
        {
            owner1.view.coverBackground.recycle();
        }
        owner1.view.coverBitmap = cover;
        owner1.view.coverBackground = background;
        owner1.view.coverPath = path;
        // The flag is cleared before drawing, so a failure in the drawing below does not leave it
        // set.
        owner1.view.coverLoading = false;
        Canvas canvas = new Canvas(owner1.target);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        // The whole-page white fill removes the previous page content before the cover is drawn
        // over it.
        canvas.drawRect(0, 0, owner1.view.width, owner1.view.height, paint);
        owner1.view.drawCoverPage(canvas, owner1.target, owner1.item);
        if (owner1.view.footerItem != null) 
        {
            owner1.view.footerItem.invalidateItem(owner1.placeholder, 0.0F, 0.0F, owner1.view.width, owner1.view.height);
        }
    }
}
