/*
 * Finishes a successful login. When run, it broadcasts the login action through SystemUtils, shows
 * the login-success toast, and then asks the optional Refreshable to reload.
 */
package app.ui.misc;

import android.content.Context;
import android.content.Intent;

import com.obvetro.memoir.R;
import com.obvetro.memoir.ui.LoginActivity;

import app.common.SystemUtils;
import app.dialog.ToastHelper;

public final class LoginSuccessRunnable implements Runnable {
    public final Context context;
    public final Refreshable callback;

    public LoginSuccessRunnable(Context context, Refreshable callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public final void run() {
        SystemUtils.sendAppBroadcast(new Intent(LoginActivity.ACTION_LOGIN));
        ToastHelper.showToast(context.getString(R.string.login_suc));
        Refreshable refreshable = callback;
        // The callback may be null, in which case only the broadcast and the toast happen.
        if (refreshable != null) {
            refreshable.refresh();
        }
    }
}
