/*
 * Connects the WX login screen to its agreement dialog and to a refresh callback. Confirming marks
 * the agreement as accepted and starts authorization, cancelling only logs, and refresh closes the
 * screen.
 */
package app.ui.misc;

import app.dialog.DialogCallback;
import com.obvetro.memoir.ui.WXLoginActivity;

public final class WxLoginDialogListener implements DialogCallback, Refreshable {
    public final WXLoginActivity activity;

    public WxLoginDialogListener(WXLoginActivity wxLoginActivity) {
        this.activity = wxLoginActivity;
    }

    @Override
    public final void onConfirm() {
        WXLoginActivity wXLoginActivity = this.activity;
        // Selected before startWxAuth runs, so the agreement already shows as accepted when
        // authorization starts.
        wXLoginActivity.agreeLayout.setSelected(true);
        ViewUtils.logEvent(25, "agree from dialog");
        wXLoginActivity.startWxAuth();
    }

    @Override
    public final void onCancel() {
        ViewUtils.logEvent(25, "cancel from dialog");
    }

    @Override
    public final void refresh() {
        WXLoginActivity wXLoginActivity = this.activity;
        // Dismisses the loading dialog before finishing so it is not left showing on the finished
        // activity.
        wXLoginActivity.loadingDialog.dismiss();
        wXLoginActivity.finish();
    }
}
