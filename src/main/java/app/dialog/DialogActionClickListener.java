/*
 * Click handler on a WarningDialog. It closes the dialog only when enabled is set, and it reports
 * onClose to the listener either way.
 */
package app.dialog;

import android.view.View;

public final class DialogActionClickListener implements View.OnClickListener {
    // 我的父容器
    public final WarningDialog holder;

    // 构造函数
    public DialogActionClickListener(WarningDialog holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        // 可以关闭才能关闭
        if (holder.enabled) {
            // 关闭弹窗
            if (holder.dialog != null) {
                holder.dialog.dismiss();
            }
        }

        // 触发关闭回调
        if (holder.listener != null) {
            // With enabled false, the dialog stays open but onClose still fires.
            holder.listener.onClose();
        }
    }
}
