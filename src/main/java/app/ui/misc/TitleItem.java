/*
 * Immutable value that holds one title string, set once when the object is built.
 */
package app.ui.misc;

public final class TitleItem {
    public final String title;

    public TitleItem(String title) {
        this.title = title;
    }
}
