/*
 * Row click handler for a PaymentDialog's package list: it moves the selection to the tapped row,
 * cancels a running selection animation, redraws the old and new rows, and refreshes the pay
 * button.
 */
package app.dialog;

import android.animation.ValueAnimator;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class ItemSelectListener implements View.OnClickListener {
    public final PackageListAdapter host;

    public ItemSelectListener(PackageListAdapter packageListAdapter) {
        this.host = packageListAdapter;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        PackageListAdapter packageListAdapter = this.host;
        PaymentDialog paymentDialog = packageListAdapter.owner;
        // The old index is saved before selectedIndex changes so both the previously selected row
        // and the new one get rebound.
        int i = paymentDialog.selectedIndex;
        paymentDialog.packageList.getClass();
        int position = paymentDialog.packageList.getChildAdapterPosition(view);
        // A negative position (RecyclerView.NO_POSITION) means the view is no longer bound to an
        // adapter row, so the tap is ignored and nothing changes.
        if (position < 0) {
            return;
        }
        ValueAnimator valueAnimator = paymentDialog.animator;
        if (valueAnimator != null && valueAnimator.isRunning()) {
            paymentDialog.animator.cancel();
        }
        paymentDialog.selectedIndex = position;
        packageListAdapter.notifyItemChanged(i);
        packageListAdapter.notifyItemChanged(paymentDialog.selectedIndex);
        paymentDialog.refreshPayButton();
    }
}
