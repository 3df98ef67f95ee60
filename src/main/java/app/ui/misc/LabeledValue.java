/*
 * Immutable holder for a title, a summary and a count, and the constructor takes the count first.
 */
package app.ui.misc;

public final class LabeledValue {
    public final String title;
    public final String summary;
    public final int count;

    public LabeledValue(int segmentCount, String text, String unitName) {
        this.title = text;
        this.summary = unitName;
        this.count = segmentCount;
    }
}
