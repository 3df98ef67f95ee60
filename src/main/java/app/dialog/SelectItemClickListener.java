/*
 * Starts payment for the currently selected VIP package. A click is ignored when selectedIndex is
 * outside the package list, for example -1 when nothing is selected.
 */
package app.dialog;

import app.model.VipPackage;

import android.view.View;

/** 发起支付的点击监听 */
public final class SelectItemClickListener implements View.OnClickListener {
    public final PaymentDialog owner;

    public SelectItemClickListener(PaymentDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        int index = owner.selectedIndex;
        if (index >= 0 && index < owner.packages.size()) {
            VipPackage vipPackage = (VipPackage) owner.packages.get(owner.selectedIndex);
            PaymentDialog.startPayment(owner, vipPackage);
        }
    }
}
