/*
 * Immutable pair of a display label and an integer id.
 */
package app.dialog;

public final class LabelIdPair {
    public final String label;
    public final int id;

    public LabelIdPair(String str, int i) {
        this.label = str;
        this.id = i;
    }
}
