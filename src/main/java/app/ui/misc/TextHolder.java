/*
 * Holds one fixed line of text for a list row.
 */
package app.ui.misc;

/**
 * 文章预览列表中的标题行
 */
public class TextHolder {
    public final String text;

    public TextHolder(String text) {
        this.text = text;
    }
}
