/*
 * Looks up the icon, title, value and arrow views of one settings row once, when it is created. It
 * scales the title and value text by fixed factors. The arrow gets a state drawable built from two
 * colors and the same next image, keyed on the pressed state.
 */
package app.ui.misc;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvetro.memoir.R;

/**
 * 设置项ViewHolder SettingItemViewHolder
 */
public final class SettingItemViewHolder extends RecyclerView.ViewHolder {

    public final ImageView icon; 
    public final TextView title; 
    public final TextView value; 
    public final ImageView arrow; 

    public SettingItemViewHolder(View view) {
        super(view);
        icon = view.findViewById(R.id.iv_icon);
        title = view.findViewById(R.id.tv_title);
        value = view.findViewById(R.id.tv_value);
        arrow = view.findViewById(R.id.iv_arrow);
        ViewUtils.scaleTextSize(title, 3.2f);
        ViewUtils.scaleTextSize(value, 2.8f);
        arrow.setImageDrawable(ViewUtils.createStateDrawable(Color.LTGRAY, 0x88CCCCCC, R.mipmap.next, R.mipmap.next, android.R.attr.state_pressed));
    }
}
