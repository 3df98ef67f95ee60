/*
 * Orders list items for sorting, and kind picks what is compared. Kind 0 treats both items as
 * MediaInfo and sorts by selectCount in ascending order. Any other kind treats them as Outline and
 * sorts by position in ascending order.
 */
package app.ui.misc;

import app.model.MediaInfo;
import app.model.Outline;

import java.util.Comparator;

public final class ChapterComparator implements Comparator {
    public final int kind;
    public final Object value;

    public ChapterComparator(int kind, Object value) {
        this.kind = kind;
        this.value = value;
    }

    /**
     * Both branches give the same ascending result: positions 3 and 5 return -1, and equal
     * positions return 0.
     */
    public final int compareByValue(Outline a1, Outline a2) {
        switch (kind) {
            case 1:
                long x = a1.position;
                long y = a2.position;
                return x > y ? 1 : (x < y ? -1 : 0);
            default:
                long xx = a1.position;
                long yy = a2.position;
                return Long.compare(xx, yy);
        }
    }

    @Override
    public int compare(Object a1, Object a2) {
        // The raw Comparator casts without checks, so a list whose elements do not match kind
        // fails with ClassCastException.
        switch (kind) {
            case 0: {
                MediaInfo x = (MediaInfo) a1;
                MediaInfo y = (MediaInfo) a2;
                // The sign of the difference becomes -1, 0 or 1: counts 7 and 2 give 5, which
                // returns 1.
                int v = x.selectCount - y.selectCount;
                return v > 0 ? 1 : (v < 0 ? -1 : 0);
            }
            case 1:
                return compareByValue((Outline) a1, (Outline) a2);
            default:
                return compareByValue((Outline) a1, (Outline) a2);
        }
    }
}
