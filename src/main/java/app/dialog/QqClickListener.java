/*
 * Copies the panel's qq value to the clipboard, toasts a copied message, then has
 * AppUtils.launchApp open a fixed external app by package name.
 */
package app.dialog;

import app.common.AppUtils;
import app.common.SystemUtils;

import android.view.View;

import com.obvetro.memoir.R;

/**
 * 复制客服QQ号并打开QQ的点击监听器
 */
public final class QqClickListener implements View.OnClickListener {

    public final ContactRunnable panel;

    public QqClickListener(ContactRunnable panel1) {
        panel = panel1;
    }

    @Override
    public void onClick(View view) {
        // Requires panel.holder.target to be a ContactDialog, or the cast throws
        // ClassCastException.
        SystemUtils.copyToClipboard(((ContactDialog) panel.holder.target).activity, panel.qq);
        ToastHelper.showToast(((ContactDialog) panel.holder.target).activity.getString(R.string.dcontact_copied_user_service_qq));
        AppUtils.launchApp(((ContactDialog) panel.holder.target).activity, "com.tencent.mobileqq", "QQ");
    }
}
