/*
 * Click handler that copies the panel's support email to the clipboard, toasts a confirmation, and
 * opens an email compose with that address as the only recipient. The subject includes the account
 * nickname when MemoirApiClient returns an account.
 */
package app.dialog;

import app.common.AppUtils;
import app.common.CommonUtils;
import app.common.MemoirApiClient;
import app.common.SystemUtils;
import app.model.UserInfo;

import android.view.View;

import com.obvetro.memoir.R;

import java.util.ArrayList;

/**
 * 复制客服邮箱并发送反馈邮件的点击监听器
 */
public final class EmailClickListener implements View.OnClickListener {

    public final ContactRunnable panel;

    public EmailClickListener(ContactRunnable panel1) {
        panel = panel1;
    }

    @Override
    public void onClick(View view) {
        String email = panel.email;
        String[] paths = {email};
        UserInfo userInfo = MemoirApiClient.getInstance().getAccount(new ArrayList<>(), true);
        // With no account the subject is the bare prefix; otherwise the prefix builder, nickname
        // and closing bracket go to CommonUtils.appendTwo.
        String msg = userInfo != null ? CommonUtils.appendTwo(new StringBuilder("问题反馈["), userInfo.nickname, "]") : "问题反馈";
        SystemUtils.copyToClipboard(((ContactDialog) panel.holder.target).activity, panel.email);
        ToastHelper.showToast(((ContactDialog) panel.holder.target).activity.getString(R.string.dcontact_copied_user_service_email));
        AppUtils.sendEmail(((ContactDialog) panel.holder.target).activity, null, msg, paths);
    }
}
