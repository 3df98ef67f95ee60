/*
 * Click handler that empties the owning InputDialog's input field and leaves the dialog open.
 */
package app.dialog;

import android.view.View;

public final class ClearTextClickListener implements View.OnClickListener {
    // 我的父容器
    public final InputDialog owner;

    // 构造函数
    public ClearTextClickListener(InputDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // 清空输入框内容
        owner.inputField.setText("");
    }
}
