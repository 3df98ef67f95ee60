/*
 * Click handler that reports onConfirm to the WarningDialog's listener and then dismisses the
 * dialog.
 */
package app.dialog;

import android.view.View;

public final class DialogCloseClickListener implements View.OnClickListener {
    // 我的父容器
    public final WarningDialog holder;

    // 构造函数
    public DialogCloseClickListener(WarningDialog holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        // 触发确认回调
        if (holder.listener != null) {
            // The callback runs before dismiss, so the dialog is still showing while it runs.
            holder.listener.onConfirm();
        }

        // 关闭弹窗
        if (holder.dialog != null) {
            holder.dialog.dismiss();
        }
    }
}
