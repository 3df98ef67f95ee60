/*
 * Throws a NullPointerException with no message when the value is null, and otherwise does
 * nothing.
 */
package app.ui.misc;

/**
 * Checks that a queued element is there before it is used.
 */
public final class TypeChecks {

    private TypeChecks() {
    }

    public static void check(Object value) {
        if (value == null) {
            throw new NullPointerException();
        }
    }
}
