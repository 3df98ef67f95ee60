/*
 * Enum whose four constants each hold one mutable edge coordinate. Every use of the enum sees the
 * same four values, and width and height are derived from opposite edges.
 */
package app.crop;

/**
 * The four edges of the crop window. value is the edge's position in the pixels of the bitmap
 * shown by CropImageView (x for LEFT and RIGHT, y for TOP and BOTTOM).
 */
public enum CropHandle {
    LEFT,
    TOP,
    RIGHT,
    BOTTOM;

    public float value;

    public static float width() {
        // Example: LEFT 20 and RIGHT 220 give 200. The result is negative when RIGHT lies left of
        // LEFT.
        return RIGHT.value - LEFT.value;
    }

    public static float height() {
        return BOTTOM.value - TOP.value;
    }
}
