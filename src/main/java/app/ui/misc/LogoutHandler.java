/*
 * Handles, on the handler's thread, the result of an account request made from MoreActivity. With
 * what 1, it clears the stored user id, phone, label and country code, marks the user as logged
 * out and not loaded, and broadcasts the login change. It then shows a toast and finishes with
 * RESULT_OK. With what 2, it shows the text in obj in a warning dialog. Other codes are ignored.
 */
package app.ui.misc;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.obvetro.memoir.R;
import com.obvetro.memoir.ui.LoginActivity;
import com.obvetro.memoir.ui.MoreActivity;

import java.lang.ref.WeakReference;

import app.common.AppSettings;
import app.common.SystemUtils;
import app.dialog.ToastHelper;
import app.dialog.WarningDialog;

public final class LogoutHandler extends Handler {
    /**
     * The activity is held weakly, so a pending message does not keep it alive, and handleMessage
     * returns early once it is gone or destroyed.
     */
    public final WeakReference activityRef;

    public LogoutHandler(MoreActivity moreActivity) {
        this.activityRef = new WeakReference(moreActivity);
    }

    @Override
    public final void handleMessage(Message message) {
        super.handleMessage(message);
        MoreActivity activity = (MoreActivity) this.activityRef.get();
        if (activity == null || activity.isDestroyed()) {
            return;
        }
        int what = message.what;
        if (what != 1) {
            if (what != 2) {
                return;
            }
            activity.loginHelper.dismiss();
            new WarningDialog(activity, "", (String) message.obj, activity.getString(R.string.warning_i_know), "").show();
            return;
        }
        activity.loginHelper.dismiss();
        AppSettings appPrefs = AppSettings.getInstance();
        appPrefs.setString("KEY_STR_USERID", "");
        AppSettings.getInstance().setString("KEY_STR_PHONE", "");
        AppSettings.getInstance().setString("KEY_STR_LABEL", "");
        AppSettings.getInstance().setString("KEY_STR_COUNTRY_CODE", "");
        AppSettings.getInstance().setBoolean("KEY_BOL_LOGINED", false);
        AppSettings.getInstance().setBoolean("KEY_BOL_ACC_LOADED", false);
        SystemUtils.sendAppBroadcast(new Intent(LoginActivity.ACTION_LOGIN_CHANGED));
        ToastHelper.showToast("账号注销成功");
        // -1 is Activity.RESULT_OK, which tells the caller the account state changed.
        activity.setResult(-1);
        activity.finish();
    }
}
