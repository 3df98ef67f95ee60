/*
 * An immutable description of one laid-out text run for the page renderer. Every field is fixed at
 * construction except bold.
 */
package app.article.render;

import android.text.Layout;

/**
 * One run of text laid out on a book page: drawn at (x, y) with a StaticLayout of the given width,
 * text size, line spacing and alignment. outlineIndex points into the page's children (content
 * pages) or chapters (catalog pages); -1 for titles that belong to no entry.
 */
public final class TextBlock {
    public final float x;
    public final float y;
    public final float textSize;
    public final float spacing;
    public final int outlineIndex;
    public final String text;
    public final Layout.Alignment alignment;
    public final int width;
    public boolean bold;

    public TextBlock(float x, float y, float textSize, float spacing, int outlineIndex, String text,
            Layout.Alignment alignment, int width) {
        this.x = x;
        this.y = y;
        this.textSize = textSize;
        this.spacing = spacing;
        this.outlineIndex = outlineIndex;
        this.text = text;
        this.alignment = alignment;
        this.width = width;
        // Runs start regular; callers set bold after construction on the runs that need it.
        this.bold = false;
    }
}
