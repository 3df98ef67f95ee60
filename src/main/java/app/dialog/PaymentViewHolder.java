/*
 * ViewHolder for a payment package row. It looks up the row's text views, content layout and
 * background view once at construction so binding code can reuse them without repeated searches.
 */
package app.dialog;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvetro.memoir.R;
import com.obvetro.widget.LLShadow;

public final class PaymentViewHolder extends RecyclerView.ViewHolder {
    public final TextView leftText;
    public final TextView topText;
    public final TextView amountText;
    public final TextView bottomText;
    public final LinearLayout contentLayout;
    public final View background;

    /**
     * An id missing from the inflated layout leaves the matching field null here, and the failure
     * only shows when binding code uses it.
     */
    public PaymentViewHolder(View view) {
        super(view);
        this.leftText = (TextView) view.findViewById(R.id.tv_left);
        this.topText = (TextView) view.findViewById(R.id.tv_top);
        this.amountText = (TextView) view.findViewById(R.id.tv_payAmount);
        this.bottomText = (TextView) view.findViewById(R.id.tv_bot);
        this.contentLayout = (LinearLayout) view.findViewById(R.id.ll_content);
        this.background = view.findViewById(R.id.v_bg);
        LLShadow lLShadow = (LLShadow) view.findViewById(R.id.llShadow);
    }
}
