/*
 * Base view group whose child views draw only while showMenu is set. It caches its rectangle in
 * parent coordinates in frame, and a change of menu state drops that cache. Subclasses supply
 * content drawing, line points, handle radius, mark colour and listener.
 */
package app.doodle.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseStickerView extends ViewGroup {
    public final Matrix frameMatrix;
    public final Matrix frameTempMatrix;
    public RectF frame;
    public float scale;
    public boolean showMenu;

    public BaseStickerView(Context context) {
        super(context);
        showMenu = true;
        scale = 1;
        frameMatrix = new Matrix();
        frameTempMatrix = new Matrix();
    }

    @Override
    public final boolean drawChild(Canvas canvas, View child, long drawingTime) {
        // When showMenu is false, children are skipped entirely and only the group's own drawing
        // remains.
        return showMenu && super.drawChild(canvas, child, drawingTime);
    }

    public void setShowMenu(boolean showMenu) {
        if (this.showMenu == showMenu) {
            return;
        }
        this.showMenu = showMenu;
        // Clearing the cache makes the next getFrame call rebuild it from the current position and
        // size.
        frame = null;
        invalidate();
    }

    /**
     * Shifts (0,0,width,height) by the view's x and y, so a 100x40 view at (20,30) gives
     * (20,30,120,70). The same RectF is returned until frame is cleared, so callers that map it,
     * such as scaleBy and setFlipped, change the cached value in place.
     */
    public RectF getFrame() {
        if (frame == null) {
            frame = new RectF(0, 0, getWidth(), getHeight());
            Matrix matrix = frameMatrix;
            matrix.setTranslate(getX(), getY());
            matrix.mapRect(frame);
        }
        return frame;
    }

    public abstract void setListener(StickerListener listener);

    public abstract void setMarkColor(int markColor);

    public abstract float getHandleRadius();

    public abstract void drawContent(Canvas canvas);

    public abstract void setLinePoints(float startX, float startY, float endX, float endY);
}
