/*
 * Wraps one int as a serializable value; two Modes are equal exactly when their numbers match, and
 * that number is also the hash.
 */
package app.support;

import java.io.Serializable;

/**
 * A document mode, kept by its number.
 */
public final class Mode implements Serializable {
    public final int value;

    public Mode(int value) {
        this.value = value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Mode && ((Mode) o).value == value;
    }

    @Override
    public int hashCode() {
        return value;
    }
}
