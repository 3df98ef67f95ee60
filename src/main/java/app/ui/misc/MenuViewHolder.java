/*
 * Holds the icon, title and arrow views of one menu row, each looked up by id once when the holder
 * is created, so the adapter's bind code can reuse them directly.
 */
package app.ui.misc;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvetro.memoir.R;

public final class MenuViewHolder extends RecyclerView.ViewHolder {
    public final ImageView arrowView;
    public final ImageView iconView;
    public final TextView titleView;

    public MenuViewHolder(View view) {
        super(view);
        iconView = (ImageView) view.findViewById(R.id.iv_icon);
        titleView = (TextView) view.findViewById(R.id.tv_title);
        arrowView = (ImageView) view.findViewById(R.id.iv_arrow);
    }
}
