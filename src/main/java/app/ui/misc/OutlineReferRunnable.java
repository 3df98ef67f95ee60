/*
 * Calls the fragment's expandAndScrollTo with the stored list, item and position. Mode 0 first
 * adds one to the position, so 4 becomes 5; any other mode passes it unchanged.
 */
package app.ui.misc;

import app.model.Outline;

import com.obvetro.memoir.ui.OutlineReferFragment;

import java.util.List;

public final class OutlineReferRunnable implements Runnable {
    public final int mode;
    public final OutlineReferFragment fragment;
    public final List list;
    public final Outline item;
    public final int position;
    
    @Override
    public final void run() {
        final OutlineReferFragment fragment = this.fragment;
        int position = this.position;
        final Outline item = this.item;
        final List list = this.list;
        switch (this.mode) {
            case 0: {
                position++;
                String refreshAction = OutlineReferFragment.ACTION_REFRESH_GRAY;
                fragment.expandAndScrollTo(list, item, position);
                return;
            }
            default: {
                String refreshAction = OutlineReferFragment.ACTION_REFRESH_GRAY;
                fragment.expandAndScrollTo(list, item, position);
                return;
            }
        }
    }

    /**
     * All arguments are stored as given. The mode-0 shift happens only inside run, so the stored
     * field keeps the original value.
     */
    public OutlineReferRunnable(final OutlineReferFragment fragment, final List list, final Outline item, final int position, final int mode) {
        this.mode = mode;
        this.fragment = fragment;
        this.list = list;
        this.item = item;
        this.position = position;
    }
}
