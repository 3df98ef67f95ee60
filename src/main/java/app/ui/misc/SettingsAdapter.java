/*
 * Shows the fixed six-row settings list. Each row is created with a rounded background and a
 * single click listener. Each bind chooses the title and icon by position, tints the icon with the
 * current theme colour and rescales the title.
 */
package app.ui.misc;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.common.ColorUtils;

import com.obvetro.memoir.R;
import com.obvetro.memoir.ui.SetActivity;

/**
 * 设置列表适配器：消息、邀请家人、推荐给朋友、字体大小、主题颜色、更多。
 * 行的顺序与 SettingsClickListener 按位置分发的顺序一致。
 */
public final class SettingsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public final SetActivity activity;

    public SettingsAdapter(SetActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SettingItemViewHolder itemHolder = (SettingItemViewHolder) holder;
        int iconRes;
        // Positions 0 to 4 have their own cases; every other position, which with six rows can
        // only be 5, takes the default privacy row.
        switch (position) {
            case 0:
                itemHolder.title.setText(R.string.profile_msg);
                iconRes = R.mipmap.profile_msg;
                break;
            case 1:
                itemHolder.title.setText(R.string.profile_invite);
                iconRes = R.mipmap.profile_invite;
                break;
            case 2:
                itemHolder.title.setText(R.string.profile_recommend);
                iconRes = R.mipmap.profile_recommend;
                break;
            case 3:
                itemHolder.title.setText(R.string.profile_font);
                iconRes = R.mipmap.profile_fontsize;
                break;
            case 4:
                itemHolder.title.setText(R.string.profile_color);
                iconRes = R.mipmap.profile_theme;
                break;
            default:
                itemHolder.title.setText(R.string.profile_privacy_agree);
                iconRes = R.mipmap.profile_privacy;
                break;
        }
        // Icons take the theme colour, so a skin change only needs the rows rebound.
        itemHolder.icon.setImageDrawable(ViewUtils.tintedDrawable(iconRes, ColorUtils.getThemeColor()));
        // Rebinding also re-applies the text scale after a font-size change.
        ViewUtils.scaleTextSize(itemHolder.title, 3.2f);
        // Every row hides the value text and shows the arrow, so a reused holder never keeps a
        // different state.
        itemHolder.value.setVisibility(View.GONE);
        itemHolder.arrow.setVisibility(View.VISIBLE);
    }

    @Override
    public final int getItemCount() {
        // Must stay equal to the number of rows the switch above handles and to the order
        // SettingsClickListener dispatches on.
        return 6;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(android.view.ViewGroup parent, int viewType) {
        View view = StringUtils.inflate(parent, R.layout.recycler_set_item, parent, false);
        SettingItemViewHolder holder = new SettingItemViewHolder(view);
        // The background is set once per created view, so it does not follow later theme changes.
        view.setBackground(ViewUtils.createRoundRectDrawable(-1, 0x11000000, new float[]{ViewUtils.dpToPx(12.0f)}));
        // One listener per row, attached once; it finds the row's position when clicked.
        view.setOnClickListener(new SettingsClickListener(this));
        return holder;
    }
}
