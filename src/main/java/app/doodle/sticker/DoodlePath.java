/*
 * A BrushStroke in DOODLE mode, built with a fresh Path and red colour, with pointer, selection,
 * offset and width fields.
 */
package app.doodle.sticker;

import android.graphics.Color;
import android.graphics.Path;

public final class DoodlePath extends BrushStroke {
    public int pointerId = Integer.MIN_VALUE;
    public boolean selected = false;
    public float offsetX;
    public float offsetY;
    public float strokeWidth;
    public DoodlePath() {
        super(new Path(), CropMode.DOODLE, Color.RED);
    }
}
