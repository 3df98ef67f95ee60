package app.doodle.sticker;

/**
 * A move, zoom and rotation for the picture editor: the scroll position (translateX,
 * translateY), the display scale and the rotation in degrees.
 */
public final class CropTransform {
    public float translateX;
    public float translateY;
    public float scale;
    public float rotation;

    public CropTransform(float translateX, float translateY, float scale, float rotation) {
        this.translateX = translateX;
        this.translateY = translateY;
        this.scale = scale;
        this.rotation = rotation;
    }
}
