/*
 * Shows the failure toast for an invite action on the UI thread, always after releasing the
 * activity's share helper. A MessageException shows its own message as is. Other errors show a
 * fixed string: the code-generation failure text for modes 0 and 1, and the send failure text for
 * any other mode.
 */
package app.ui.misc;

import app.common.MessageException;
import app.dialog.ToastHelper;

import com.obvetro.memoir.R;
import com.obvetro.memoir.ui.InviteActivity;

public final class InviteErrorRunnable implements Runnable {

    public final int mode;
    public final InviteActivity activity;
    public final Exception error;

    public InviteErrorRunnable(InviteActivity inviteActivity, Exception exc, int mode) {
        this.mode = mode;
        this.activity = inviteActivity;
        this.error = exc;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        int state;
        Throwable error = this.error;
        InviteActivity activity = this.activity;
        switch (mode) {
            case 0:
                state = InviteActivity.INITIAL_STATE;
                activity.releaseShareHelper();
                ToastHelper.showToast(error instanceof MessageException ? error.getMessage() : activity.getString(R.string.invite_generate_code_failed));
                return;
            case 1:
                state = InviteActivity.INITIAL_STATE;
                activity.releaseShareHelper();
                ToastHelper.showToast(error instanceof MessageException ? error.getMessage() : activity.getString(R.string.invite_generate_code_failed));
                return;
            default:
                state = InviteActivity.INITIAL_STATE;
                activity.releaseShareHelper();
                ToastHelper.showToast(error instanceof MessageException ? error.getMessage() : activity.getString(R.string.invite_send_failed));
        }
    }
}
