/*
 * Wraps one int with value equality: two instances are equal when their ints match, and the hash
 * code is the int itself, so equal values hash alike.
 */
package app.value;

/**
 * An int kept as a map value.
 */
public final class IntValue {
    public final int value;

    public IntValue(int value) {
        this.value = value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof IntValue && ((IntValue) o).value == value;
    }

    @Override
    public int hashCode() {
        return value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
