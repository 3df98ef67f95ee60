/*
 * Click handler that gates a phone-call action behind the CALL_PHONE permission by handing it to
 * PermissionHelper.checkAndRun. The activity, mode and rationale text all come from the
 * ContactDialog reached through host.holder.target, and an e_2 callback is built with this
 * listener.
 */
package app.dialog;

import android.view.View;

import androidx.activity.e_2;

import app.common.PermissionHelper;

import com.obvetro.memoir.R;

public final class CallPermissionClickListener implements View.OnClickListener {
    public final ContactRunnable host;

    public CallPermissionClickListener(ContactRunnable contactRunnable) {
        this.host = contactRunnable;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        // All three casts assume host.holder.target is a ContactDialog; any other type throws
        // ClassCastException before the permission check starts.
        PermissionHelper.checkAndRun(((ContactDialog) this.host.holder.target).activity, null, ((ContactDialog) this.host.holder.target).mode, new String[]{((ContactDialog) this.host.holder.target).dialog.getContext().getString(R.string.dcontact_request_phone)}, new e_2(19, this), null, new String[]{"android.permission.CALL_PHONE"});
    }
}
