/*
 * Click handler that starts payment for the package currently selected in the payment dialog.
 */
package app.dialog;

import app.model.VipPackage;

import android.view.View;

public final class ArticleSelectClickListener implements View.OnClickListener {
    // 我的父窗口
    public final PaymentDialog owner;

    // 构造函数
    public ArticleSelectClickListener(PaymentDialog owner) {
        this.owner = owner;
    }

    /**
     * Any index outside 0 to packages.size() - 1, such as -1 before a choice is made, makes the
     * click do nothing.
     */
    @Override
    public void onClick(View v) {
        // 用户必须已选中套餐
        if (owner.selectedIndex >= 0 && owner.selectedIndex < owner.packages.size()) {
            // 启动支付
            PaymentDialog.startPayment(owner, (VipPackage) owner.packages.get(owner.selectedIndex));
        }
    }
}
