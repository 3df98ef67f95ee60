/*
 * Logs the user out from MoreActivity when the dialog's onClose callback fires; onCancel and
 * onConfirm do nothing. It blanks the stored account strings and login flags and passes an empty
 * string and ".ACC" to ViewUtils.writeFile. It then broadcasts LoginActivity.LOGOUT_ACTION and
 * finishes the activity with RESULT_OK.
 */
package app.ui.misc;

import android.app.Activity;
import android.content.Intent;

import app.common.AppSettings;
import app.common.SystemUtils;
import app.dialog.DialogActionListener;
import app.dialog.ToastHelper;

import com.obvetro.memoir.R;
import com.obvetro.memoir.ui.LoginActivity;
import com.obvetro.memoir.ui.MoreActivity;

public final class LogoutActionListener implements DialogActionListener {
    public final MoreActivity activity;

    public LogoutActionListener(MoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel() {
    }

    @Override
    public final void onConfirm() {
    }

    @Override
    public final void onClose() {
        // Clear user data
        AppSettings.getInstance().setString("KEY_STR_USERID", "");
        AppSettings.getInstance().setString("KEY_STR_PHONE", "");
        AppSettings.getInstance().setString("KEY_STR_LABEL", "");
        AppSettings.getInstance().setString("KEY_STR_COUNTRY_CODE", "");
        AppSettings.getInstance().setBoolean("KEY_BOL_LOGINED", false);
        AppSettings.getInstance().setBoolean("KEY_BOL_ACC_LOADED", false);
        ViewUtils.writeFile("", ".ACC");

        // Send logout broadcast
        Intent broadcastIntent = new Intent(LoginActivity.LOGOUT_ACTION);
        // Settings are cleared before the broadcast, so anything reacting to LOGOUT_ACTION already
        // reads the logged-out state.
        SystemUtils.sendAppBroadcast(broadcastIntent);

        // Show success message
        ToastHelper.showToast(activity.getString(R.string.warning_exit_suc));
        
        // Finish with an OK result
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }
}
