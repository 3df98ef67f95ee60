/*
 * Shows an audio clip's duration in its row, hiding the progress ring and showing the time text
 * and play icon. Type 0 receives the AudioRowHolder directly, and other types receive a
 * MainThreadCallback and use its task. Both first check the time view's tag, so a reused row is
 * not given another item's time.
 */
package app.ui.misc;

import android.view.View;
import android.widget.TextView;

import app.common.DateFormats;

public final class TimeUpdateRunnable implements Runnable {
    public final int type;
    public final Object payload;
    public final long time;

    /**
     * time is divided by 1000 with integer division before formatting, so 65400 is passed to
     * formatDuration as 65.
     */
    public TimeUpdateRunnable(Object holder, long time, int type) {
        this.type = type;
        this.payload = holder;
        this.time = time;
    }
    @Override
    public final void run() {
        int type;
        long time;
        Object payload;
        type = this.type;
        time = this.time;
        payload = this.payload;
        switch (type) {
            case 0: {
                AudioRowHolder holder = (AudioRowHolder) payload;
                TextView view = holder.timeText;
                Object tag = view.getTag();
                // Type 0 compares item references, and it ignores a tag that is not an
                // AudioRowHolder.
                if (tag instanceof AudioRowHolder) {
                    AudioRowHolder audioRowHolder = (AudioRowHolder) tag;
                    if (audioRowHolder != null && audioRowHolder.item == holder.item) {
                        view.setText(DateFormats.formatDuration(time / 1000));
                        view.setVisibility(View.VISIBLE);
                        holder.progressRing.setVisibility(View.GONE);
                        holder.playIcon.setVisibility(View.VISIBLE);
                        break;
                    }
                    break;
                }
                break;
            }
            default: {
                AudioRowHolder rowHolder = (AudioRowHolder) ((MainThreadCallback) payload).task;
                Object tag2 = rowHolder.timeText.getTag();
                AudioRowHolder tagHolder = (AudioRowHolder) tag2;
                // This branch matches items by id rather than by reference, so an item with the
                // same id held as a different object still counts as the same row.
                if (tagHolder != null && tagHolder.item.id == rowHolder.item.id) {
                    String duration = DateFormats.formatDuration(time / 1000);
                    TextView timeText = rowHolder.timeText;
                    timeText.setText(duration);
                    timeText.setVisibility(View.VISIBLE);
                    rowHolder.progressRing.setVisibility(View.GONE);
                    rowHolder.playIcon.setVisibility(View.VISIBLE);
                }
                break;
            }
        }
    }
}
