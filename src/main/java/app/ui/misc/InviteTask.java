/*
 * Performs one invite-code call through MemoirApiClient and posts the outcome to the UI thread
 * with runOnUiThread. Flag 0 looks up information for the code, and any other flag accepts it. A
 * MessageException is logged and handed to InviteErrorRunnable2, tagged 0 for the lookup or 1 for
 * the accept, so the error path can tell the two operations apart.
 */
package app.ui.misc;

import app.common.Logger;
import app.common.MemoirApiClient;
import app.common.MessageException;
import com.obvetro.memoir.ui.HomeFragment;

public final class InviteTask implements Runnable {
    public final HomeFragment fragment;
    public final String inviteCode;
    public final int flag;

    public InviteTask(HomeFragment fragment, String code, int mode) {
        flag = mode;
        this.fragment = fragment;
        inviteCode = code;
    }

    @Override
    public final void run() {
        switch (flag) {
        case 0:
            try {
                String result = MemoirApiClient.getInstance().getInviteCodeInfo(inviteCode);
                // getActivity() is checked because the fragment may have been detached while the
                // request ran. In that case the result is dropped and nothing is posted.
                if (fragment.getActivity() != null) {
                    fragment.getActivity().runOnUiThread(new androidx.emoji2.text.n_2(fragment, result, inviteCode, 4));
                }
            } catch (MessageException e) {
                Logger.log("error", "查询邀请者信息失败", e);
                if (fragment.getActivity() != null) {
                    fragment.getActivity().runOnUiThread(new InviteErrorRunnable2(fragment, e, 0));
                }
            }
            return;
        default:
            try {
                MemoirApiClient.getInstance().acceptInviteCode(inviteCode);
                // The same null check is applied on the accept path. If the fragment is detached,
                // a successful accept produces no UI update.
                if (fragment.getActivity() != null) {
                    fragment.getActivity().runOnUiThread(new androidx.activity.b_2(9, fragment));
                }
            } catch (MessageException e) {
                Logger.log("error", "接受邀请失败", e);
                if (fragment.getActivity() != null) {
                    fragment.getActivity().runOnUiThread(new InviteErrorRunnable2(fragment, e, 1));
                }
            }
            return;
        }
    }
}
