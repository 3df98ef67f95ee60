/*
 * Static rectangle helpers: insetEdges shrinks a rectangle by padding on every side and returns
 * its edges in left, right, top, bottom order; containsPoint tests strict containment in that
 * inset rectangle; mapCode translates inputs 1 through 8 into another code set.
 */
package progress.spinner;

import android.graphics.RectF;

public abstract class GeometryUtil {

    public static final int[] DIRECTIONS = {1, -1};

    public static float[] insetEdges(RectF bounds, float padding) {
        float left = bounds.left + padding;
        float right = bounds.right - padding;
        float top = bounds.top + padding;
        float bottom = bounds.bottom - padding;
        return new float[]{left, right, top, bottom};
    }

    /**
     * Strict comparisons exclude points lying exactly on an inset edge; note the argument order,
     * with y coming after the rectangle.
     */
    public static boolean containsPoint(float padding, float x, RectF bounds, float y) {
        return bounds.left + padding < x && bounds.right - padding > x
                && bounds.top + padding < y && bounds.bottom - padding > y;
    }

    public static int mapCode(int value) {
        switch (value) {
            case 1: return 1;
            case 2: return 2;
            case 3: return 4;
            case 4: return 8;
            case 5: return 5;
            case 6: return 6;
            case 7: return 9;
            case 8: return 10;
        }
        // Any input outside 1 to 8 ends here, and throw null raises a NullPointerException.
        throw null;
    }
}
