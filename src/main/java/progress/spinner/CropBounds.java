/*
 * Holds fixed drawing parameters, all set in the constructor: sizes, keyframe arrays, two colour
 * ints, a byte table, preallocated float buffers and a stroking Paint. baseSize is copied from the
 * StickerDefaults singleton when each instance is built, so it does not change if that value
 * changes later.
 */
package progress.spinner;

import android.graphics.Paint;

import app.doodle.sticker.StickerDefaults;

public final class CropBounds {

    public final byte[] pathData;

    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public final float[] scratchMatrix;

    public final float[] pointBuffer;

    public final float[][] pointTable;

    public final float arrowSize;

    public final float strokeWidth;

    public final float arrowWidth;

    public final float arrowHeight;

    public final int colorStart;
    public final int colorEnd;

    public final float baseSize = StickerDefaults.getInstance().defaultAngle;

    public final int endAngle;
    public final int rotation;
    public final int startAngle;

    public final float[] sweepKeyframes;
    public final float[] rotationKeyframes;
    public final float[] strokeKeyframes;

    public CropBounds() {
        arrowSize = 42f;
        strokeWidth = 2f;
        arrowWidth = 4f;
        arrowHeight = 8f;
        startAngle = -1;
        endAngle = -1;
        rotation = -1;
        sweepKeyframes = new float[]{0f, 1f, 0.33f, 0.66f};
        rotationKeyframes = new float[]{0f, 3f, -3f};
        // Built from arrowSize, so it must come after arrowSize is assigned; with 42 it holds 0,
        // 42 and -42.
        strokeKeyframes = new float[]{0f, arrowSize, -arrowSize};

        pathData = new byte[]{8,8,9,8,6,8,4,8,4,8,4,1,4,10,4,8,4,4,6,4,9,4,8,4,8,4,8,6,8,9,8,8};

        colorStart = 1935858840;
        colorEnd = 179303760;

        // The buffers of 16 floats, 32 floats and 2 by 4 floats are allocated once, so every
        // caller writing into them shares the same arrays.
        scratchMatrix = new float[16];
        pointBuffer = new float[32];
        pointTable = new float[2][4];

        // Outlines are drawn with square caps, and antialiasing comes from the constructor flag.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.SQUARE);
    }
}
