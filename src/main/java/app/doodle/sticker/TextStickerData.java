/*
 * Carries whether a text sticker draws a colored background behind its text.
 */
package app.doodle.sticker;

public final class TextStickerData
{
    public final boolean withBackground;

    public TextStickerData(String text, int selectedColor, boolean state)
    {
        this.withBackground = state;
    }
}
