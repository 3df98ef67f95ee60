/*
 * On click, when the owning CouponDialog has a target, starts a new thread running a task built
 * from the target's HomeFragment receiver, code 23 and its Coupon value. It then dismisses the
 * dialog and prints any exception instead of letting it escape. With no target, it only dismisses.
 */
package app.dialog;

import android.app.Dialog;
import android.view.View;

import com.obvetro.memoir.ui.HomeFragment;

import app.model.Coupon;

public final class CouponConfirmListener implements View.OnClickListener {

    public final CouponDialog owner;

    public CouponConfirmListener(CouponDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if (owner.target != null) {
            HomeFragment fragment = (HomeFragment) owner.target.receiver;
            Coupon coupon = (Coupon) owner.target.value;
            new Thread(new android.support.v4.media.i_2(fragment, 23, coupon)).start();
        }
        try {
            Dialog dialog = owner.dialog;
            if (dialog != null) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
