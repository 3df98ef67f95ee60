/*
 * Turns BaseService update broadcasts into UI on the owning UpdateManager's activity. Need-update
 * may show the update dialog built from the intent extras. Check-failed shows failReason in a
 * warning dialog, and no-update shows an already-newest toast. Those last two cases, and a
 * need-update for a manual check, dismiss the manager's loading dialog.
 */
package app.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.obvetro.memoir.R;
import com.obvetro.memoir.service.BaseService;

import app.dialog.WarningDialog;
import app.dialog.ToastHelper;

/**
 * Handles update-check broadcasts (need-update/check-fail/no-update) for UpdateManager.
 */
public final class UpdateReceiver extends BroadcastReceiver {

    public final UpdateManager manager;

    public UpdateReceiver(UpdateManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (null == intent) {
            return;
        }
        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            return;
        }

        if (action.equals(BaseService.ACTION_NEED_UPDATE)) {
            int needRemind = AppSettings.getInstance().getIntSetting("needRemind");
            int forceUpdate = AppSettings.getInstance().getIntSetting("updateForce");
            Logger.logDebug("update", "ACTION_NEED_UPDATE--needRemind:" + needRemind + ",forceUpdate:" + forceUpdate);
            // Same rule as UpdateManager.checkUpdate, but the dialog content comes from the intent
            // rather than from stored settings.
            if ((needRemind == 1) || (forceUpdate == 1)) {
                if (null != this.manager.updateDialog && null != this.manager.updateDialog.dialog) {
                    this.manager.updateDialog.dialog.dismiss();
                }
                this.manager.updateDialog = this.manager.showUpdateDialog(this.manager.activity, intent);
            }
            // autoCheck defaults to true, so the loading dialog is only dismissed when the sender
            // marks the check as manual by passing false.
            if (!intent.getBooleanExtra("autoCheck", true)) {
                UpdateManager.getLoadingDialog(this.manager).dismiss();
            }
        } else if (action.equals(BaseService.ACTION_CHECK_UPDATE_FAIL)) {
            // getLoadingDialog creates a dialog if none exists yet, only to dismiss it.
            UpdateManager.getLoadingDialog(this.manager).dismiss();
            String failReason = intent.getStringExtra("failReason");
            new WarningDialog(this.manager.activity, "", failReason, this.manager.activity.getString(R.string.warning_i_know), "").show();
        } else if (action.equals(BaseService.ACTION_NONEED_UPDATE)) {
            UpdateManager.getLoadingDialog(this.manager).dismiss();
            ToastHelper.showToast(this.manager.activity.getString(R.string.update_already_the_newest));
        }
    }

}
