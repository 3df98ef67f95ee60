/*
 * Holds parallel arrays of colours and offsets for a gradient, filled from lists or from fixed
 * two- or three-stop layouts.
 */
package callbacks;

import java.util.List;

/**
 * The colour stops of a gradient: the colours and, for each, its offset from 0 to 1.
 * Two or three colours without offsets are spread evenly.
 */
public final class CouponCallback {
    public final int[] colors;
    public final float[] offsets;

    /**
     * offsetList must have at least as many entries as colorList, and both are unboxed, so a null
     * entry in either list throws.
     */
    public CouponCallback(List<Integer> colorList, List<Float> offsetList) {
        int size = colorList.size();
        colors = new int[size];
        offsets = new float[size];
        for (int i = 0; i < size; i++) {
            colors[i] = colorList.get(i);
            offsets[i] = offsetList.get(i);
        }
    }

    public CouponCallback(int startColor, int endColor) {
        colors = new int[]{startColor, endColor};
        offsets = new float[]{0.0f, 1.0f};
    }

    /**
     * Stops sit at 0, 0.5 and 1, so the centre colour lands exactly halfway.
     */
    public CouponCallback(int startColor, int centerColor, int endColor) {
        colors = new int[]{startColor, centerColor, endColor};
        offsets = new float[]{0.0f, 0.5f, 1.0f};
    }
}
