/*
 * Runnable that shows a WarningDialog when run. The dialog has an empty title, a message saying
 * the payment succeeded but the top-up failed, and a contact button, and its close button stays
 * visible.
 */
package app.dialog;

import android.content.Context;

import app.common.DispatchTask;

import com.obvetro.memoir.R;

public final class PaymentFailRunnable implements Runnable {
    public final PaymentDialog owner;

    public PaymentFailRunnable(PaymentDialog dlg) {
        this.owner = dlg;
    }

    @Override
    public final void run() {
        PaymentDialog dlg = this.owner;
        Context activity = dlg.activity;

        String title = "";
        String body = "付款成功，但充值失败。请点击下方按钮联系客服处理。";
        String buttonText = activity.getString(R.string.profile_contact);
        WarningDialog dlg2 = new WarningDialog(activity, title, body, buttonText, "");
        // The dialog's listener is a DispatchTask that holds this runnable.
        dlg2.listener = new DispatchTask(4, this);
        dlg2.setCloseVisible(true);
        dlg2.show();
    }
}
