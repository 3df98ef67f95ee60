/*
 * Runnable that, when run, shows a WarningDialog with the title and body given at construction, a
 * confirmation button and no close button. It uses the owning PaymentDialog's context, and the
 * dialog's listener is a DispatchTask holding this runnable.
 */
package app.dialog;

import android.content.Context;

import app.common.DispatchTask;

import com.obvetro.memoir.R;

public final class WarningDialogRunnable implements Runnable {
    public final PaymentDialog owner;
    public final String title;
    public final String body;

    public WarningDialogRunnable(PaymentDialog dlg, String title, String body) {
        this.owner = dlg;
        this.title = title;
        this.body = body;
    }

    @Override
    public final void run() {
        PaymentDialog dlg = this.owner;
        Context activity = dlg.activity;
        String buttonText = activity.getString(R.string.warning_i_know);
        // The dialog is built only when run, so the context is read from the PaymentDialog at that
        // moment.
        WarningDialog warningDlg = new WarningDialog(activity, title, body, buttonText, "");
        warningDlg.listener = new DispatchTask(2, this);
        warningDlg.setCloseVisible(false);
        warningDlg.show();
    }
}
