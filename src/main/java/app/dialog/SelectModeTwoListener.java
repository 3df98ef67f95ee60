/*
 * Click handler that sets the payment dialog's payType to 2, then has the dialog refresh its
 * pay-type views in the given window.
 */
package app.dialog;

import android.view.View;
import android.view.Window;

public final class SelectModeTwoListener implements View.OnClickListener {
    public final PaymentDialog owner;
    public final Window window;

    public SelectModeTwoListener(PaymentDialog owner, Window window) {
        this.owner = owner;
        this.window = window;
    }

    @Override
    public void onClick(View v) {
        // payType is written before the refresh, so updatePayTypeViews sees the new choice.
        owner.payType = 2;
        owner.updatePayTypeViews(window);
    }
}
