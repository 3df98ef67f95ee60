/*
 * Click handler that uses the KEY_BOL_LOGINED flag to choose a destination. A logged-out user is
 * sent to LoginActivity, and a logged-in user to ReportActivity with EXTRA_STR_TYPE set to ADVICE.
 */
package app.dialog;

import android.content.Intent;
import android.view.View;

import app.common.AppSettings;

import com.obvetro.memoir.ui.LoginActivity;
import com.obvetro.memoir.ui.ReportActivity;

public final class ReportClickListener implements View.OnClickListener {
    public final ContactDialog host;

    public ReportClickListener(ContactDialog contactDialog) {
        this.host = contactDialog;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        if (!AppSettings.getInstance().getBoolean("KEY_BOL_LOGINED")) {
            Intent intent2 = new Intent(this.host.dialog.getContext(), LoginActivity.class);
            // Login is started from the dialog's owner activity, which must have been set, while
            // the report screen is started from contactDialog.activity.
            this.host.dialog.getOwnerActivity().startActivity(intent2);
            return;
        }
        ContactDialog contactDialog = this.host;
        Intent intent3 = new Intent(contactDialog.activity, ReportActivity.class);
        intent3.putExtra("EXTRA_STR_TYPE", "ADVICE");
        contactDialog.activity.startActivity(intent3);
    }
}
