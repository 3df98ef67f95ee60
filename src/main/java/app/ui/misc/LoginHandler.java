/*
 * Handles login-screen messages on the handler's looper. Errors are shown in warning dialogs, and
 * a verification-code countdown on the code button ticks once per second. The activity is held
 * through a WeakReference, so messages that arrive after it has been collected are dropped.
 */
package app.ui.misc;

import android.os.Handler;
import android.os.Message;

import com.obvetro.memoir.R;
import com.obvetro.memoir.ui.LoginActivity;

import java.lang.ref.WeakReference;

import app.callback.CouponCallback;
import app.common.StringUtils;
import app.dialog.WarningDialog;

public final class LoginHandler extends Handler {
    public final WeakReference activityRef;

    public LoginHandler(LoginActivity loginActivity) {
        this.activityRef = new WeakReference(loginActivity);
    }

    @Override
    public final void handleMessage(Message message) {
        super.handleMessage(message);
        LoginActivity activity = (LoginActivity) this.activityRef.get();
        if (activity == null) {
            return;
        }
        int i = message.what;
        if (i != 1) {
            // Messages 2 and 3 both restart the countdown at 60; message 3 also shows obj as
            // warning text. Any other message code is ignored.
            if (i == 2) {
                activity.progressDialog.dismiss();
                activity.codeButton.setEnabled(true);
                activity.codeButton.setText("60 S");
                sendEmptyMessageDelayed(4, 1000);
            } else if (i != 3) {
                if (i == 4) {
                    try {
                        // Each tick parses the number back from the button text and subtracts one.
                        // While the result is above 0 it is shown with " S" and the next tick is
                        // scheduled. At 0 the button shows the get-code label and ticking stops.
                        // Any parse failure is caught and also ends the countdown.
                        int parseInt = Integer.parseInt(StringUtils.digitsOnly(activity.codeButton.getText().toString())) - 1;
                        if (parseInt > 0) {
                            activity.codeButton.setText(parseInt + " S");
                            sendEmptyMessageDelayed(4, 1000);
                            return;
                        }
                        activity.codeButton.setText(activity.getString(R.string.login_achieve_code));
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            } else {
                activity.progressDialog.dismiss();
                activity.codeButton.setEnabled(true);
                new WarningDialog(activity, "", (String) message.obj, activity.getString(R.string.warning_i_know), "").show();
                activity.codeButton.setText("60 S");
                sendEmptyMessageDelayed(4, 1000);
            }
        } else {
            // Message 1 shows the error text from obj and attaches a CouponCallback with code 29
            // as the dialog's listener.
            activity.progressDialog.dismiss();
            WarningDialog warningDialog = new WarningDialog(activity, "", (String) message.obj, activity.getString(R.string.warning_i_know), "");
            warningDialog.show();
            warningDialog.listener = new CouponCallback(this, activity, 29);
        }
    }
}
