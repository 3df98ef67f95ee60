/*
 * Click handler for the privacy dialog's negative button. It finishes the launcher activity held
 * in the dialog's launcher field and then closes the dialog.
 */
package app.dialog;

import android.view.View;

import com.obvetro.memoir.ui.LauncherActivity;

public final class LauncherExitClickListener implements View.OnClickListener {
    // 我的父容器
    public final PrivacyPermitDialog holder;

    // 构造函数
    public LauncherExitClickListener(PrivacyPermitDialog holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        // 关闭启动页面
        if (holder.launcher != null) {
            // launcher's target must be a LauncherActivity. When launcher is null, only the dialog
            // closes.
            LauncherActivity act = (LauncherActivity) holder.launcher.target;
            act.finish();
        }

        // 关闭弹窗
        try {
            if (holder.dialog != null) {
                holder.dialog.dismiss();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
