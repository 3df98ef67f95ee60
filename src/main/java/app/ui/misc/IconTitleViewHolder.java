/*
 * Holds the icon and title views of a list row, looked up by id once when the holder is built so
 * binding can reuse them.
 */
package app.ui.misc;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvetro.memoir.R;

public final class IconTitleViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
    public final ImageView iconView;
    public final TextView titleView;

    public IconTitleViewHolder(View convertView) {
        super(convertView);
        iconView = (ImageView) convertView.findViewById(R.id.iv_icon);
        titleView = (TextView) convertView.findViewById(R.id.tv_title);
    }
}
