/*
 * Runnable that, when run, shows a WarningDialog announcing VIP membership and its expiry date.
 * The dialog has a confirmation button and a hidden close button, and its listener is a
 * DispatchTask holding this runnable.
 */
package app.dialog;

import android.content.Context;

import app.common.DispatchTask;

import com.obvetro.memoir.R;

public final class VipWelcomeRunnable implements Runnable {
    public final PaymentDialog owner;
    public final String expiredDate;

    public VipWelcomeRunnable(PaymentDialog dlg, String expiredDate) {
        this.owner = dlg;
        this.expiredDate = expiredDate;
    }

    @Override
    public final void run() {
        // The expiry date is appended exactly as given, with no formatting.
        String info = "恭喜您成为VIP会员！\n\n会员有效期至：" + this.expiredDate;
        PaymentDialog dlg = this.owner;
        Context activity = dlg.activity;
        String buttonText = activity.getString(R.string.warning_i_know);
        WarningDialog dlg2 = new WarningDialog(activity, "^_^", info, buttonText, "");
        dlg2.listener = new DispatchTask(3, this);
        dlg2.setCloseVisible(false);
        dlg2.show();
    }
}
