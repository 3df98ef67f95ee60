/*
 * Main-thread step that may drop one invitation from InviteActivity's list and then redraws the
 * list. Kind 1 removes the entry at position; any other kind only refreshes.
 */
package app.concurrent;

import com.obvetro.memoir.ui.InviteActivity;

/**
 * Runs on the main thread after an invitation was changed on the server. Kind 1: the invitation
 * at position was cancelled, so it leaves the list.
 */
public final class RefreshListRunnable implements Runnable {
    public final int position;
    public final int kind;
    public final InviteActivity activity;

    public RefreshListRunnable(int position, int kind, InviteActivity activity) {
        this.position = position;
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void run() {
        // An out-of-range position skips the removal, for example a stale index after the list
        // shrank. The refresh below still runs.
        if (kind == 1 && position >= 0 && position < activity.inviteItems.size()) {
            activity.inviteItems.remove(position);
        }
        activity.adapter.notifyDataSetChanged();
        activity.updateListVisibility();
    }
}
