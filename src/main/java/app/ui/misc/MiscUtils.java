/*
 * Static helpers for joining strings and indexing a list from its end.
 */
package app.ui.misc;

import java.util.List;

/**
 * Small text and list helpers.
 */
public final class MiscUtils {

    private MiscUtils() {
    }

    public static String appendSuffix(String text, String suffix) {
        return text + suffix;
    }

    /** The n-th element counted from the end: 1 is the last one. */
    public static Object getFromEnd(List list, int n) {
        // Example: n of 1 on a list of 3 reads index 2. An n of 0, or one above the size, throws
        // IndexOutOfBoundsException.
        return list.get(list.size() - n);
    }
}
