/*
 * Updates the loading indicator of an audio row, using the AudioRowHolder stored in
 * MainThreadCallback.task. Mode 0 shows the progress ring at zero. Any other mode hides the ring
 * and shows the placeholder time "--:--", but only if the row is still bound to the same item.
 */
package app.ui.misc;

import android.view.View;
import android.widget.TextView;

public final class ProgressResetRunnable implements Runnable {
    public final int mode;
    public final MainThreadCallback holder;

    public ProgressResetRunnable(MainThreadCallback mainThreadCallback, int i) {
        this.mode = i;
        this.holder = mainThreadCallback;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                AudioRowHolder holder = (AudioRowHolder) this.holder.task;
                holder.progressRing.setVisibility(0);
                holder.progressRing.setProgress(0.0f);
            }
            break;
            default: {
                AudioRowHolder rowHolder = (AudioRowHolder) this.holder.task;
                Object tag = rowHolder.timeText.getTag();
                // The time view's tag holds the holder bound to it now, and if the tag is missing
                // or points to a different item, the row was reused and the update is dropped.
                AudioRowHolder tagHolder = (AudioRowHolder) tag;
                if (tagHolder == null || tagHolder.item != rowHolder.item) {
                    break;
                }
                rowHolder.progressRing.setVisibility(View.GONE);
                TextView timeText = rowHolder.timeText;
                timeText.setText("--:--");
                timeText.setVisibility(View.VISIBLE);
                break;
            }
        }
    }
}
