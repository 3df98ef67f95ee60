/*
 * Joins three strings in order: "a", " - ", "b" gives "a - b".
 */
package app.ui.misc;

/**
 * Joins two texts with a separator.
 */
public final class Texts {

    private Texts() {
    }

    public static String join(String first, String separator, String second) {
        return first + separator + second;
    }
}
