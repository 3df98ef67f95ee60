/*
 * Toggles whether the member discount applies to the selected VIP package, then animates the shown
 * price from its old value to its new one. It does nothing when member info is missing, no valid
 * package is selected, or the package is not discounted.
 */
package app.dialog;

import app.common.StringUtils;
import app.model.VipPackage;

import android.animation.ValueAnimator;
import android.view.View;

/** 点击切换是否使用优惠的监听器 */
public final class PriceToggleClickListener implements View.OnClickListener {
    public final PaymentDialog owner;

    public PriceToggleClickListener(PaymentDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // 获取选择的内容
        if (owner.memberInfo == null) {
            return;
        }
        int index = owner.selectedIndex;
        if (index >= 0 && index < owner.packages.size()) {
            VipPackage vipPackage = (VipPackage) owner.packages.get(owner.selectedIndex);
            if (PaymentDialog.isDiscounted(vipPackage, owner.memberInfo)) {
                // 切换是否使用优惠
                boolean selected = !owner.agreeCheck.isSelected();
                owner.agreeCheck.setSelected(selected);
                float oldPrice, newPrice;
                // Packages with trial days are priced by their trial amount. Example: base 30 and
                // preferentialAmount 5, now selected: the price animates from 30 to 25;
                // deselecting animates from 25 back to 30.
                double orgPrice = vipPackage.trailDays > 0 ? vipPackage.trialAmount : vipPackage.payAmount;
                //适合"打折"的变价动画
                oldPrice = (float) (orgPrice - (selected ? 0 : owner.memberInfo.preferentialAmount));
                newPrice = (float) (orgPrice - (selected ? owner.memberInfo.preferentialAmount : 0));
                // A running animation is cancelled first so that two animators never write the
                // price at the same time.
                if (owner.animator != null && owner.animator.isRunning()) {
                    owner.animator.cancel();
                }
                //判断小数位数
                String newPriceStr = StringUtils.trimTrailingZeros(String.valueOf(newPrice));
                int idx = newPriceStr.indexOf(".");
                int decimals = idx >= 0 ? newPriceStr.length() - idx - 1 : 0;
                double tim = Math.pow(10L, decimals);
                //开启价格数字动画
                ValueAnimator animator = ValueAnimator.ofFloat((float) (Math.round(oldPrice * tim) / tim), (float) (Math.round(newPrice * tim) / tim));
                animator.setDuration(1000);
                // The update listener gets the same scale, tim, that was used to round the
                // endpoints.
                animator.addUpdateListener(new PayAmountUpdateListener(owner, tim));
                animator.start();
                owner.animator = animator;
            }
        }
    }
}
