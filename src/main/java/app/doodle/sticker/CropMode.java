/*
 * Editing tools for a CropRegion, whose tool field starts at NONE.
 */
package app.doodle.sticker;

public enum CropMode {
    NONE,
    DOODLE,
    MOSAIC,
    ERASER,
    CLIP,
    LINE,
    ARROW,
    ROUND,
    RECTANGLE;

    CropMode() {
    }
}
