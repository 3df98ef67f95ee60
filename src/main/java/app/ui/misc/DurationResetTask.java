/*
 * Resets an audio item's duration label when loading ends, but only if the label still belongs to
 * the same audio. The label's tag must be an AudioLoadThread whose info is the same object as this
 * holder's. Mode 0 shows "00:00" and any other mode shows "--:--". In both cases the progress
 * view, if present, is hidden and the label is made visible.
 */
package app.ui.misc;

import android.view.View;
import android.widget.TextView;

public final class DurationResetTask implements Runnable {
    public final AudioLoadThread holder;
    public final int mode;

    public DurationResetTask(AudioLoadThread holder, int mode) {
        this.mode = mode;
        this.holder = holder;
    }

    @Override
    public final void run() {
        switch (mode) {
        case 0:
            TextView label0 = holder.label;
            Object tag0 = label0.getTag();
            // Recycled views are the reason for this tag check: if the label has been rebound to
            // another item, its tag points elsewhere and nothing is changed.
            if (tag0 instanceof AudioLoadThread) {
                AudioLoadThread current0 = (AudioLoadThread)tag0;
                // This uses identity (==), not equals, so a different info object with equal
                // content does not match.
                if (current0 != null && current0.info == holder.info) {
                    if (holder.progress != null) {
                        holder.progress.setVisibility(View.GONE);
                    }
                    label0.setText("00:00");
                    label0.setVisibility(View.VISIBLE);
                    return;
                }
            }
            return;
        default:
            TextView label1 = holder.label;
            Object tag1 = label1.getTag();
            if (tag1 instanceof AudioLoadThread) {
                AudioLoadThread current1 = (AudioLoadThread)tag1;
                if (current1 != null && current1.info == holder.info) {
                    if (holder.progress != null) {
                        holder.progress.setVisibility(View.GONE);
                    }
                    label1.setText("--:--");
                    label1.setVisibility(View.VISIBLE);
                    return;
                }
            }
            return;
        }
    }
}
