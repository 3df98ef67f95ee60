/*
 * Cancel-button handler for the phone-invite dialog. It closes the dialog held by the owning
 * invite activity, then closes its own dialog.
 */
package app.dialog;

import android.app.Dialog;
import android.view.View;

import app.ui.misc.ActionListener;

import com.obvetro.memoir.ui.InviteActivity;

public final class InviteCancelClickListener implements View.OnClickListener {
    public final PhoneInviteDialog holder;

    public InviteCancelClickListener(PhoneInviteDialog dlg) {
        this.holder = dlg;
    }

    @Override
    public void onClick(View v) {
        PhoneInviteDialog phoneDlg = this.holder;
        ActionListener callback = phoneDlg.owner;
        if (callback != null) {
            // This assumes the callback target is an InviteActivity; any other target makes the
            // cast throw ClassCastException.
            Dialog dlg = ((InviteActivity) callback.target).phoneDialog.dialog;
            if (dlg != null)
                dlg.dismiss();
        }
        Dialog dlg = phoneDlg.dialog;
        if (dlg != null)
            dlg.dismiss();
    }
}
