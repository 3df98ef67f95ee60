/*
 * Keeps a running count of completed units against a total; addProgress adds a delta, and a
 * percentage is derived only when the total is positive.
 */
package app.progress;

public final class ProgressCounter {
    public long total;
    public long done;
    public int scale = 1;

    public final void addProgress(long delta) {
        done += delta;
        if (total > 0L) {
            long percent = done * 100L / total;
        }
    }
}
