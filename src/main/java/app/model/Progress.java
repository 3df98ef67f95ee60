/*
 * Counters for a tagged batch of work.
 */
package app.model;

import java.util.ArrayList;

public final class Progress {

    public final String tag;

    public int total, done, pending, success, retries;

    public Progress(final String tag) {
        super();
        new ArrayList<>();
        this.tag = tag;
    }

    /**
     * Truncates toward zero, so 1 done of 3 gives 33; a total of 0 returns 0 instead of dividing.
     */
    public final int getPercent() {
        if (total == 0) {
            return 0;
        }
        return (int) (done * 100d / total);
    }
}
