/*
 * Orders items by ascending position: mode 1 compares Outline objects, any other mode compares
 * MediaItem objects, and items of the other type fail with ClassCastException.
 */
package app.sync;

import java.util.Comparator;

import app.model.MediaItem;
import app.model.Outline;

public final class ModeComparator implements Comparator {
    public final int mode;

    public ModeComparator(int mode) {
        this.mode = mode;
    }

    @Override
    public int compare(Object o1, Object o2) {
        switch (mode) {
            case 0:
                return compareByValue((MediaItem)o1, (MediaItem)o2);
            case 1:
                return ((Outline)o1).position > ((Outline)o2).position ? 1 : (((Outline)o1).position < ((Outline)o2).position ? -1 : 0);
            default:
                return compareByValue((MediaItem)o1, (MediaItem)o2);
        }
    }

    /**
     * Uses < and > instead of subtraction, so extreme positions cannot overflow; positions 3 and 5
     * give -1, equal positions give 0.
     */
    public int compareByValue(MediaItem o1, MediaItem o2) {
        if (o1.position > o2.position) {
            return 1;
        } else if (o1.position < o2.position) {
            return -1;
        }

        return 0;
    }
}
