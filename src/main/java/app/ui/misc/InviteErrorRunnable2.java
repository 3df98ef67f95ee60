/*
 * Reports a failed invitation request in a WarningDialog on the HomeFragment's activity. The
 * dialog has an empty title and one acknowledge label taken from the fragment's strings. The
 * importOptions value only picks the message prefix, and the exception's message is appended after
 * it.
 */
package app.ui.misc;

import app.common.MessageException;
import app.dialog.WarningDialog;

import com.obvetro.memoir.R;
import com.obvetro.memoir.ui.HomeFragment;

public final class InviteErrorRunnable2 implements Runnable {

    public final int importOptions;
    public final HomeFragment fragment;
    public final MessageException error;

    public InviteErrorRunnable2(HomeFragment fragment, MessageException error, int importOptions) {
        this.importOptions = importOptions;
        this.fragment = fragment;
        this.error = error;
    }

    @Override
    public void run() {
        // Option 0 means looking up the invitation failed; every other value is reported as a
        // failed acceptance.
        switch (this.importOptions) {
            case 0: {
                String message = "查询邀请信息失败: " + this.error.getMessage();
                new WarningDialog(this.fragment.getActivity(), "", message,
                        this.fragment.getString(R.string.warning_i_know), "").show();
                return;
            }
            default: {
                new WarningDialog(this.fragment.getActivity(), "", "接受邀请失败: " + this.error.getMessage(),
                        this.fragment.getString(R.string.warning_i_know), "").show();
            }
        }
    }

}
