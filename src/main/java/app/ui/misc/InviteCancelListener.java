/*
 * Asks for confirmation before cancelling an invitation. On tap it builds a WarningDialog from the
 * owning activity's strings and attaches a listener that carries the invitation, its list position
 * and the code 3.
 */
package app.ui.misc;

import android.view.View;

import app.common.Analytics;
import app.dialog.WarningDialog;
import app.model.Invitation;
import com.obvetro.memoir.R;
import com.obvetro.memoir.ui.InviteActivity;

public final class InviteCancelListener implements View.OnClickListener {
    public final InviteViewHolder holder;
    public final Invitation invite;
    public final int position;

    public InviteCancelListener(InviteViewHolder holder, Invitation invitation, int position) {
        this.holder = holder;
        this.invite = invitation;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        InviteActivity activity = holder.owner.activity;
        WarningDialog dialog = new WarningDialog(activity, activity.getString(R.string.warning_hint), activity.getString(R.string.invite_cancel_confirm), activity.getString(R.string.warning_ok), activity.getString(R.string.warning_cancel));
        // The listener is set before show(). It carries the invitation and position given when
        // this click listener was created, not whatever the holder is bound to later.
        dialog.listener = new Analytics(activity, invite, position, 3);
        dialog.show();
    }
}
