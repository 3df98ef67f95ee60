/*
 * Pairs an immutable key and value with a mutable updatedAt that stays -1 until a caller sets it.
 */
package app.ui.misc;

public final class LabeledValue2 {
    public final String key;
    public final String value;
    public long updatedAt = -1;

    public LabeledValue2(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
