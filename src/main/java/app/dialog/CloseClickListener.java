/*
 * Click handler that closes the owning InputDialog.
 */
package app.dialog;

import android.view.View;

public final class CloseClickListener implements View.OnClickListener {
    // 我的父容器
    public final InputDialog owner;

    // 构造函数
    public CloseClickListener(InputDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // 关闭弹窗
        try {
            // A null dialog is skipped, and a failing dismiss is printed and swallowed, so the
            // click never throws.
            if (owner.dialog != null) {
                owner.dialog.dismiss();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
