/*
 * Holds per-gesture fields for scaling and rotating a StickerView, plus a helper that measures the
 * spread between two fingers.
 */
package app.doodle.sticker;

import android.view.MotionEvent;

import com.obvetro.widget.doodle.StickerView;

public final class StickerScaleHelper
{
    public final com.obvetro.widget.doodle.StickerView sticker;

    public float initialDistance;
    public float lastDistance;
    public float centerX, centerY;
    public float baseWidth, baseHeight;
    public float baseRotation;
    public float scale = 1.0f;
    public float rotation;

    public int pointerCount;

    public StickerScaleHelper(com.obvetro.widget.doodle.StickerView sticker)
    {
        this.sticker = sticker;
    }

    /**
     * Euclidean distance between pointers 0 and 1, so the event must carry at least two pointers;
     * (0,0) and (3,4) give 5.
     */
    public static float distanceBetweenPointers(MotionEvent event)
    {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);

        return (float)Math.sqrt(dx * dx + dy * dy);
    }
}
