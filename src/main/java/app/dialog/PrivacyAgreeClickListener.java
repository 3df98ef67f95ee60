/*
 * Agree-button handler of the privacy dialog. When a launcher callback is present, it records the
 * consent flag, reports the grant to UMeng and starts the background task. In every case it then
 * closes the dialog.
 */
package app.dialog;

import android.app.Dialog;
import android.view.View;

import app.common.AppSettings;
import app.task.BackgroundTask;
import app.ui.misc.ActionListener;

import com.obvetro.memoir.ui.LauncherActivity;
import com.umeng.commonsdk.UMConfigure;

public final class PrivacyAgreeClickListener implements View.OnClickListener {
    public final PrivacyPermitDialog owner;

    public PrivacyAgreeClickListener(PrivacyPermitDialog dlg) {
        this.owner = dlg;
    }

    @Override
    public void onClick(View v) {
        ActionListener callback = this.owner.launcher;
        if (callback != null) {
            AppSettings.getInstance().setBoolean("KEY_BOL_SHOW_PRIVACY", true);
            // The callback target has to be a LauncherActivity, or this cast throws.
            LauncherActivity act = (LauncherActivity) callback.target;
            // 向UMeng提交隐私政策授权结果
            UMConfigure.submitPolicyGrantResult(act, true);
            // 启动后台任务
            new BackgroundTask(act).start();
        }

        // Any error from dismissing is only printed, so closing the dialog never passes an
        // exception out of the click.
        try {
            PrivacyPermitDialog dlg = this.owner;
            Dialog dlg2 = dlg.dialog;
            if (dlg2 != null) {
                dlg2.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
