/*
 * Delivers report submission results to ReportActivity on the handler's thread. A what of 0 means
 * success: it dismisses the loading dialog, shows a toast and finishes the activity. A what of 1
 * means failure: it dismisses the dialog and shows msg.obj as the text of a warning dialog. Other
 * what values do nothing, and every message is dropped once the activity is destroyed.
 */
package app.ui.misc;

import android.os.Handler;
import android.os.Message;

import app.common.SystemUtils;
import app.dialog.ToastHelper;
import app.dialog.WarningDialog;

import com.obvetro.memoir.R;
import com.obvetro.memoir.ui.ReportActivity;

import java.lang.ref.WeakReference;

public final class ReportHandler extends Handler {
    /**
     * A weak reference, so queued messages do not keep a closed activity in memory.
     */
    public final WeakReference activityRef;

    public ReportHandler(ReportActivity activity) {
        activityRef = new WeakReference(activity);
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        ReportActivity activity = (ReportActivity) activityRef.get();
        // This check runs before every branch below, all of which touch the activity's dialogs or
        // window.
        if (SystemUtils.isActivityDestroyed(activity)) {
            return;
        }
        switch (msg.what) {
            case 0: {
                activity.loadingDialog.dismiss();
                ToastHelper.showToast(activity.getString(R.string.report_submit_suc));
                activity.finish();
                break;
            }
            case 1:
                activity.loadingDialog.dismiss();
                // msg.obj must be a String for failure messages, or the cast throws.
                String errStr = (String) msg.obj;
                String string = activity.getString(R.string.warning_i_know);
                WarningDialog warningDialog = new WarningDialog(activity, "", errStr, string, "");
                warningDialog.show();
                break;
        }
    }
}
