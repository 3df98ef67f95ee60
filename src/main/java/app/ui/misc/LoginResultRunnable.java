/*
 * Ends a login attempt on WXLoginActivity by dismissing its loading dialog and then reporting
 * message. When actionType is 0 the message appears in a WarningDialog with one acknowledge
 * button; any other value shows it as a toast.
 */
package app.ui.misc;

import app.dialog.ToastHelper;
import app.dialog.WarningDialog;

import com.obvetro.memoir.R;
import com.obvetro.memoir.ui.WXLoginActivity;

public final class LoginResultRunnable implements Runnable {
    public final int actionType;
    public final WXLoginActivity activity;
    public final String message;

    public LoginResultRunnable(WXLoginActivity activity, String message, int actionType) {
        this.activity = activity;
        this.message = message;
        this.actionType = actionType;
    }

    @Override
    public final void run() {
        WXLoginActivity act = this.activity;
        if (actionType == 0) {
            act.loadingDialog.dismiss();
            WarningDialog dlg = new WarningDialog(act, "", message, act.getString(R.string.warning_i_know), "");
            dlg.show();
        } else {
            act.loadingDialog.dismiss();
            ToastHelper.showToast(message);
        }
    }
}
