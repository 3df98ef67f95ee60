/*
 * Turns a tap on a row of the more-menu list into an action, chosen by the row's adapter position
 * in the activity's RecyclerView. Rows 0 and 4 need a logged-in user and send anyone else to
 * LoginActivity. The other rows open the privacy pages, PutOnFileActivity or a contact dialog
 * without checking login.
 */
package app.ui.misc;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.common.AppSettings;
import app.common.AppUtils;
import app.dialog.ContactDialog;
import app.dialog.LoadingDialog;
import com.obvetro.memoir.ui.LoginActivity;
import com.obvetro.memoir.ui.MoreActivity;
import com.obvetro.memoir.ui.PrivacyActivity;
import com.obvetro.memoir.ui.PutOnFileActivity;
import com.obvetro.memoir.ui.ReportActivity;

public final class MoreMenuClickListener implements View.OnClickListener {
    public final MoreMenuAdapter menu;

    public MoreMenuClickListener(MoreMenuAdapter moreMenuAdapter) {
        this.menu = moreMenuAdapter;
    }

    @Override
    public void onClick(View view) {
        MoreMenuAdapter moreMenuAdapter = this.menu;
        moreMenuAdapter.activity.recyclerView.getClass();
        int position = moreMenuAdapter.activity.recyclerView.getChildAdapterPosition(view);
        // A negative position means the view is no longer bound to an adapter item, so the tap is
        // ignored; positions above 5 also do nothing.
        if (position >= 0) {
            MoreActivity moreActivity = moreMenuAdapter.activity;
            if (position == 0) {
                if (!AppSettings.getInstance().getBoolean("KEY_BOL_LOGINED")) {
                    moreActivity.startActivity(new Intent(moreActivity, LoginActivity.class));
                    return;
                }
                // The dialog is shown before the task starts and is handed to the task.
                LoadingDialog loadingDialog = new LoadingDialog(moreActivity);
                loadingDialog.show();
                new BackgroundTask(moreActivity, loadingDialog).start();
            } else if (position == 1) {
                Intent intent = new Intent(moreActivity, PrivacyActivity.class);
                // Rows 1 and 2 open the same activity and are told apart by the type extra, 0 or
                // 1.
                intent.putExtra("type", 0);
                moreActivity.startActivity(intent);
            } else if (position == 2) {
                Intent intent2 = new Intent(moreActivity, PrivacyActivity.class);
                intent2.putExtra("type", 1);
                moreActivity.startActivity(intent2);
            } else if (position == 3) {
                moreActivity.startActivity(new Intent(moreActivity, PutOnFileActivity.class));
            } else if (position != 4) {
                if (position == 5) {
                    ContactDialog contactDialog = new ContactDialog(moreActivity, 0);
                    try {
                        Dialog dialog = contactDialog.dialog;
                        if (dialog != null) {
                            dialog.show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (!AppSettings.getInstance().getBoolean("KEY_BOL_LOGINED")) {
                moreActivity.startActivity(new Intent(moreActivity, LoginActivity.class));
            } else {
                Intent intent3 = new Intent(moreActivity, ReportActivity.class);
                intent3.putExtra("EXTRA_STR_TYPE", "ADVICE");
                moreActivity.startActivity(intent3);
            }
        }
    }
}
