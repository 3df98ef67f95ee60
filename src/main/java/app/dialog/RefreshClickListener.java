/*
 * Click handler that only calls release() on the owning PaymentDialog and keeps no state of its
 * own.
 */
package app.dialog;

import android.view.View;

public final class RefreshClickListener implements View.OnClickListener {
    // 我的父窗口
    public final PaymentDialog owner;

    // 构造函数
    public RefreshClickListener(PaymentDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.release();
    }
}
