/*
 * Animator listener that writes each animated value into the payment dialog's total text, rounded
 * to a step set by rate.
 */
package app.dialog;

import android.animation.ValueAnimator;
import android.widget.TextView;

import app.common.StringUtils;

import com.obvetro.memoir.R;

// 数字变化的自定义动画控制器
public final class PayAmountUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    // 我的父容器
    public final PaymentDialog owner;
    // 取整精度倍数
    public final double rate;

    // 构造函数
    public PayAmountUpdateListener(PaymentDialog owner, double rate) {
        this.owner = owner;
        this.rate = rate;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // 按精度倍数对当前数字取整
        float f = (float) animation.getAnimatedValue();
        // With rate 100, 9.999 becomes round(999.9) / 100 = 10.0, and 12.345 becomes 1235 / 100 =
        // 12.35.
        double d = Math.round(rate * f) / rate;
        // 渲染到视图上
        String s = StringUtils.trimTrailingZeros(String.valueOf(d));
        TextView tv = owner.totalText;
        tv.setText(owner.activity.getString(R.string.member_total_pay, s));
    }
}
