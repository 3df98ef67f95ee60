/*
 * Caches the status icon, phone number, invitation status and cancel views of one invitation row
 * by id once. It also keeps the InviteAdapter that created it, so code handling this row can reach
 * back to that adapter and its data.
 */
package app.ui.misc;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvetro.memoir.R;

public final class InviteViewHolder extends RecyclerView.ViewHolder {
    public final InviteAdapter owner;
    public final ImageView statusIcon;
    public final TextView phoneText;
    public final TextView statusText;
    public final TextView cancelText;

    public InviteViewHolder(InviteAdapter owner, View itemView) {
        super(itemView);
        this.owner = owner;

        statusIcon = itemView.findViewById(R.id.iv_invite_status);
        phoneText = itemView.findViewById(R.id.tv_phone_number);
        statusText = itemView.findViewById(R.id.tv_invitation_status);
        cancelText = itemView.findViewById(R.id.tv_cancel_invite);
    }
}
