/*
 * Copies the panel's qqGroup value to the clipboard, toasts a copied message, then has
 * AppUtils.launchApp open a fixed external app by package name.
 */
package app.dialog;

import app.common.AppUtils;
import app.common.SystemUtils;

import android.view.View;

import com.obvetro.memoir.R;

/**
 * 复制客服QQ群号并打开QQ的点击监听器
 */
public final class ContactClickListener implements View.OnClickListener {

    public final ContactRunnable panel;

    public ContactClickListener(ContactRunnable panel1) {
        panel = panel1;
    }

    @Override
    public void onClick(View view) {
        // panel.holder.target must be a ContactDialog, or this cast throws ClassCastException.
        SystemUtils.copyToClipboard(((ContactDialog) panel.holder.target).activity, panel.qqGroup);
        ToastHelper.showToast(((ContactDialog) panel.holder.target).activity.getString(R.string.dcontact_copied_user_service_qqqun));
        AppUtils.launchApp(((ContactDialog) panel.holder.target).activity, "com.tencent.mobileqq", "QQ");
    }
}
