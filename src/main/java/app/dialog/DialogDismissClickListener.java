/*
 * Click handler that dismisses the WarningDialog and then reports onCancel to its listener.
 */
package app.dialog;

import android.view.View;

public final class DialogDismissClickListener implements View.OnClickListener {
    // 我的父容器
    public final WarningDialog holder;

    // 构造函数
    public DialogDismissClickListener(WarningDialog holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        // 关闭弹窗
        if (holder.dialog != null) {
            // Dismissing first means the callback runs after the dialog has closed; each step
            // skips its own null check target.
            holder.dialog.dismiss();
        }

        // 触发取消回调
        if (holder.listener != null) {
            holder.listener.onCancel();
        }
    }
}
